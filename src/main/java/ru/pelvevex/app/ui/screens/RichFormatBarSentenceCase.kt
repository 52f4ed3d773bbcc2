/*
 * Applies sentence case to the selection in state, then sets showCase to false so the case menu
 * closes.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class RichFormatBarSentenceCase(
    private val state: RichFieldState,
    private val showCase: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        state.transformSelectionCase(CaseMode.SENTENCE); showCase.value = false
    }
}
