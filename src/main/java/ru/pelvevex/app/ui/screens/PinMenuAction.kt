/*
 * Closes the menu, then toggles the message's pin based on the currently pinned ids.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Пин/открепление сообщения из меню; закрывает меню. */
private class PinMenuAction(
    private val msg: Msg,
    private val vm: ChatViewModel,
    private val menuId: MutableState<Int?>,
    private val ui: State<ChatUiState>,
) : () -> Unit {
    override fun invoke() {
        setMenuId(menuId, null)
        // Pinned ids are read when the action runs, so the choice follows the latest UI state.
        if (uiState(ui).pinnedMessageIds.contains(msg.id)) vm.unpin(msg.id) else vm.pin(msg.id)
    }
}
