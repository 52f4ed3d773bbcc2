/*
 * A page of messages with its pinned ids; the admin and own pinned lists default to empty and
 * hasMore to false.
 */
package ru.pelvevex.app.data.auth

data class MessagesResult(
    val messages: List<MessageDto>,
    val pinnedMessageIds: List<Long>,
    val adminPinnedMessageIds: List<Long> = emptyList(),
    val myPinnedMessageIds: List<Long> = emptyList(),
    val hasMore: Boolean = false
)
