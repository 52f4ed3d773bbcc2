/*
 * Toggles a chat's pin through the view model, by chatId.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.ChatSummaryDto

internal class ChatsScreenPinChatLambda(
    private val vm: ChatsListViewModel,
    private val c: ChatSummaryDto,
) : () -> Unit {
    override fun invoke() {
        // The flag comes from the captured c, so pinned true requests false.
        vm.pinChat(c.chatId, !c.pinned)
    }
}
