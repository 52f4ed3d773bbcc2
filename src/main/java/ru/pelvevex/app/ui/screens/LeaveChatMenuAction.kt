/*
 * Sets the menu flag to false and the leave-chat flag to true, closing the menu and requesting the
 * leave-chat prompt.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class LeaveChatMenuAction(
    private val menu: MutableState<Boolean>,
    private val showLeaveChat: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        showLeaveChat.value = true
    }
}
