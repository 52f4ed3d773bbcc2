/*
 * Upper-cases the selection through the field state, then closes the case menu.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Регистр выделения — ВСЕ ЗАГЛАВНЫЕ. */
private class RichFormatBarUpperCaseA(
    private val state: RichFieldState,
    private val showCase: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // showCase is cleared only after the case change has been applied.
        state.transformSelectionCase(CaseMode.UPPER); showCase.value = false
    }
}
