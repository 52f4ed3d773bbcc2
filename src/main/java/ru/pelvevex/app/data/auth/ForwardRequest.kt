package ru.pelvevex.app.data.auth

/** Пересылка сообщения. */
data class ForwardRequest(val messageId: Long)
