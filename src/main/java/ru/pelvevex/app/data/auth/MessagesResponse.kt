/*
 * A page of chat messages with three pinned-id lists and a hasMore flag; every field has a
 * default, so a reply carrying only an error still holds empty lists.
 */
package ru.pelvevex.app.data.auth

data class MessagesResponse(
    val ok: Boolean = false,
    val messages: List<MessageDto> = emptyList(),
    val pinnedMessageIds: List<Long> = emptyList(),
    val adminPinnedMessageIds: List<Long> = emptyList(),
    val myPinnedMessageIds: List<Long> = emptyList(),
    val hasMore: Boolean = false,
    val error: String? = null
)
