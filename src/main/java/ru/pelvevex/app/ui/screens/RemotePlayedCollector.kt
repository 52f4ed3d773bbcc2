/*
 * Forwards a realtime played event's message id, converted to Int, to the view model when the
 * event concerns the current chat.
 */
package ru.pelvevex.app.ui.screens

import kotlinx.coroutines.flow.FlowCollector
import ru.pelvevex.app.data.auth.RealtimePlayed

class RemotePlayedCollector(
    private val vm: ChatViewModel,
) : FlowCollector<RealtimePlayed> {
    override suspend fun emit(value: RealtimePlayed) {
        if (value.chatId == vm.currentChatId()) vm.onRemotePlayed(value.messageId.toInt())
    }
}
