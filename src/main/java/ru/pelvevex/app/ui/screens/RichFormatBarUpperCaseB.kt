/*
 * Applies CaseMode.UPPER to the current selection, then sets showCase to false to close the case
 * menu.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class RichFormatBarUpperCaseB(
    private val state: RichFieldState,
    private val showCase: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        state.transformSelectionCase(CaseMode.UPPER); showCase.value = false
    }
}
