package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class ClearHistoryMenuAction(
    private val menu: MutableState<Boolean>,
    private val showClearDialog: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Closes the menu first, then sets showClearDialog so the dialog appears.
     */
    override fun invoke() {
        setMenuOpen(menu, false)
        setShowClearDialog(showClearDialog, true)
    }
}
