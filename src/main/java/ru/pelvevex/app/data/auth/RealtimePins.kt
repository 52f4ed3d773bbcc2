package ru.pelvevex.app.data.auth

/** Обновление закреплённых сообщений чата. */
data class RealtimePins(
    val chatId: Long,
    val pinnedMessageIds: List<Long>,
    val adminPinnedMessageIds: List<Long> = emptyList(),
    val myPinnedMessageIds: List<Long> = emptyList(),
)
