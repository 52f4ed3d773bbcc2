/*
 * Expands the bar by setting the collapsed state to false and saving false through QStylePrefs, so
 * it persists.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState

/** Розгорнути бар (прапор зберігається у prefs). */
internal class ExpandStylePanel(
    private val context: Context,
    private val collapsed: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        collapsed.value = false
        QStylePrefs.setCollapsed(context, false)
    }
}
