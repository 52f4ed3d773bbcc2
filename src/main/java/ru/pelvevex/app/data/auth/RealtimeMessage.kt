package ru.pelvevex.app.data.auth

/** Входящее сообщение с данными отправителя и чата. */
data class RealtimeMessage(
    val chatId: Long,
    val fromName: String,
    val fromPelvevexId: String,
    val fromAvatarUrl: String?,
    val preview: String,
    val message: MessageDto,
    val muted: Boolean = false,            // чат заглушён
    val isGroup: Boolean = false,
    val chatTitle: String = "",
    val chatAvatarUrl: String? = null,
)
