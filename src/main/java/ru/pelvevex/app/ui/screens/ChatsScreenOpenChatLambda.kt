package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.ChatSummaryDto

/** Открывает чат с пиром из [ChatSummaryDto] по его id и имени. */
internal class ChatsScreenOpenChatLambda(
    private val onOpenChat: (peerId: String, title: String) -> Unit,
    private val c: ChatSummaryDto,
) : () -> Unit {
    /**
     * The peer's Pelvevex id is passed, not chatId, with peerName as the title.
     */
    override fun invoke() = onOpenChat(c.peerPelvevexId, c.peerName)
}
