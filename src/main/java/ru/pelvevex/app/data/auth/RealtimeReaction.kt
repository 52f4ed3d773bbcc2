package ru.pelvevex.app.data.auth

/** Пачка реакций сообщения. */
data class RealtimeReaction(val chatId: Long, val messageId: Long, val reactions: List<ReactionDto>)
