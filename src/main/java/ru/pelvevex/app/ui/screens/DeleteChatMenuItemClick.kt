package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Delete chat entry: close the overflow menu and run the "delete chat" action. */
private class DeleteChatMenuItemClick(private val showMenu: MutableState<Boolean>, private val onDeleteChat: () -> Unit) : () -> Unit {
    /**
     * The menu is closed first, so it stays closed even if onDeleteChat throws.
     */
    override fun invoke() { showMenu.value = false; onDeleteChat() }
}
