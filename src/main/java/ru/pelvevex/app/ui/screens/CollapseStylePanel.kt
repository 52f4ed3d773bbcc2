package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState

/** Мінімізувати бар і закрити відкриту панель (прапор зберігається у prefs). */
internal class CollapseStylePanel(
    private val context: Context,
    private val collapsed: MutableState<Boolean>,
    private val open: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        collapsed.value = true
        // Clearing open closes any open panel. Only the collapsed flag is persisted, not which
        // panel was open.
        open.value = null
        QStylePrefs.setCollapsed(context, true)
    }
}
