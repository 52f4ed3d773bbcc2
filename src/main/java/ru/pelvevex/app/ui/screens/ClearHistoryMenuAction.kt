/*
 * Sets the menu flag to false and the clear-dialog flag to true, so invoking closes the menu and
 * requests the clear-history dialog.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearHistoryMenuAction(
    private val menu: MutableState<Boolean>,
    private val showClearDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        showClearDialog.value = true
    }
}
