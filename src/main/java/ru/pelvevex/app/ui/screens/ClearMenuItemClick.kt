package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Clear history dialog: open + close the overflow menu. */
private class ClearMenuItemClick(private val showMenu: MutableState<Boolean>, private val showClear: MutableState<Boolean>) : () -> Unit {
    /**
     * Both flags change in one call, so the menu never stays open behind the dialog.
     */
    override fun invoke() { showMenu.value = false; showClear.value = true }
}
