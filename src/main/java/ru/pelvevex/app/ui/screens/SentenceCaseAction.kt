/*
 * Callback that applies sentence case to the selected text in the rich field state, then sets
 * showCase to false.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

// предложение
internal class SentenceCaseAction(
    private val state: RichFieldState,
    private val showCase: MutableState<Boolean>,
) : (() -> Unit) {
    override fun invoke() {
        state.transformSelectionCase(CaseMode.SENTENCE)
        // The flag is cleared only after the transform has run.
        showCase.value = false
    }
}
