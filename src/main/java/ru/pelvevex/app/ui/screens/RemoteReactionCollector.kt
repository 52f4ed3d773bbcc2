/*
 * Passes realtime reaction updates to the view model only when the event's chatId equals the
 * current chat; events for other chats are dropped.
 */
package ru.pelvevex.app.ui.screens

import kotlinx.coroutines.flow.FlowCollector
import ru.pelvevex.app.data.auth.RealtimeReaction

class RemoteReactionCollector(
    private val vm: ChatViewModel,
) : FlowCollector<RealtimeReaction> {
    override suspend fun emit(value: RealtimeReaction) {
        if (value.chatId == vm.currentChatId()) vm.onRemoteReaction(value.messageId.toInt(), value.reactions)
    }
}
