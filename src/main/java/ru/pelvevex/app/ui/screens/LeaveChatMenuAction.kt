package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class LeaveChatMenuAction(
    private val menu: MutableState<Boolean>,
    private val showLeaveChat: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Closes the menu first, then sets showLeaveChat so its dialog appears.
     */
    override fun invoke() {
        setMenuOpen(menu, false)
        setShowLeaveChat(showLeaveChat, true)
    }
}
