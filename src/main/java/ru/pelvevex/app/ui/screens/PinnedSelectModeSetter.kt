/*
 * Callable used as onSelectMode; each call copies its Boolean argument into the shared select-mode
 * state.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

// Переключает режим выбора закреплённых сообщений.
internal class PinnedSelectModeSetter(private val selectMode: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(inSel: Boolean) { selectMode.value = inSel }
}
