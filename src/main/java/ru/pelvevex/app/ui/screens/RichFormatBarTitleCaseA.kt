/*
 * Converts the selected text to title case through the field state, then hides the case menu.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Регистр выделения — Первые Буквы Заглавные. */
private class RichFormatBarTitleCaseA(
    private val state: RichFieldState,
    private val showCase: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // showCase is set to false only after transformSelectionCase returns, so the menu stays
        // open if it throws.
        state.transformSelectionCase(CaseMode.TITLE); showCase.value = false
    }
}
