package ru.pelvevex.app.ui.screens

import kotlinx.coroutines.flow.FlowCollector

import ru.pelvevex.app.data.auth.RealtimeTyping

internal class TypingCollector(private val isGroup: Boolean, private val vm: ChatViewModel, private val pelvevexId: String) : FlowCollector<RealtimeTyping> {
    override suspend fun emit(value: RealtimeTyping) {
        // In groups a match is on the current chat id; otherwise on the sender's pelvevexId.
        val relevant = if (isGroup) value.chatId == vm.currentChatId() else value.fromPelvevexId == pelvevexId
        if (relevant) vm.onPeerTyping(value.action)
    }
}
