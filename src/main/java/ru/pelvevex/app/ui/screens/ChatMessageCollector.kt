package ru.pelvevex.app.ui.screens

import kotlinx.coroutines.flow.FlowCollector
import ru.pelvevex.app.data.auth.RealtimeMessage

/**
 * Routes live deliveries into the VM, keeping only those that belong to the
 * open chat (by chat id for groups, by sender id otherwise).
 */
internal class ChatMessageCollector(
    private val isGroup: Boolean,
    private val vm: ChatViewModel,
    private val vid: String,
) : FlowCollector<RealtimeMessage> {
    override suspend fun emit(value: RealtimeMessage) {
        // Groups match on chat id, read fresh per message. Direct chats match the sender against
        // vid.
        val inCurrent = if (isGroup) value.chatId == vm.currentChatId() else value.fromPelvevexId == vid
        // Deliveries for other chats are dropped here.
        if (inCurrent) vm.onIncomingMessage(value.message)
    }
}
