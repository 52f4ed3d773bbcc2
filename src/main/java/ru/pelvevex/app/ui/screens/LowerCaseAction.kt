/*
 * Callback that lowercases the selected text in the rich field state, then sets showCase to false.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

// ВСЕ СТРОЧНЫЕ
internal class LowerCaseAction(
    private val state: RichFieldState,
    private val showCase: MutableState<Boolean>,
) : (() -> Unit) {
    override fun invoke() {
        state.transformSelectionCase(CaseMode.LOWER)
        // The flag is cleared only after the transform has run.
        showCase.value = false
    }
}
