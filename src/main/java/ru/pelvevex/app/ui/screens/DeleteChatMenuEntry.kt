/*
 * Sets the menu flag to false and the delete-chat flag to true, closing the menu and requesting
 * the delete-chat prompt.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class DeleteChatMenuEntry(
    private val menu: MutableState<Boolean>,
    private val showDeleteChat: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        showDeleteChat.value = true
    }
}
