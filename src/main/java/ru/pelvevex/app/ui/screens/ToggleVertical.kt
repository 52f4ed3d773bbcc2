/*
 * Flips the vertical flag and persists the result through QStylePrefs.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState

/** Перемикач «вертикала» (персистентно зберігаємо). */
private class ToggleVertical(
    private val context: Context,
    private val vertical: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        vertical.value = !vertical.value
        // Saving runs after the flip, so prefs receive the new value.
        QStylePrefs.setVertical(context, vertical.value)
    }
}
