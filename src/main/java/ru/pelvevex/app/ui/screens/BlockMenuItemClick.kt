package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Block entry: close the overflow menu and run the block action. */
private class BlockMenuItemClick(private val showMenu: MutableState<Boolean>, private val onBlock: () -> Unit) : () -> Unit {
    /**
     * The menu is closed first, so it stays closed even if onBlock throws.
     */
    override fun invoke() { showMenu.value = false; onBlock() }
}
