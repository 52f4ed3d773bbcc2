/*
 * Lower-cases the current selection through the field state, then sets showCase to false to hide
 * the case menu.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class RichFormatBarLowerCase(
    private val state: RichFieldState,
    private val showCase: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        state.transformSelectionCase(CaseMode.LOWER); showCase.value = false
    }
}
