package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.ChatSummaryDto

internal class ChatsScreenOpenPageLambda(
    private val onOpenPage: (String) -> Unit,
    private val c: ChatSummaryDto,
) : () -> Unit {
    /**
     * Only the peer's Pelvevex id is passed; no title goes along.
     */
    override fun invoke() = onOpenPage(c.peerPelvevexId)
}
