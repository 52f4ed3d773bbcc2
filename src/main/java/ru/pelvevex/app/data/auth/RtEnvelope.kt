package ru.pelvevex.app.data.auth

// Плоский envelope — бэк шлёт поля разных событий одним объектом.
@Suppress("unused")
internal data class RtEnvelope(
    val type: String = "",
    val chatId: Long = 0,
    val fromName: String? = null,
    val fromPelvevexId: String? = null,
    val fromAvatarUrl: String? = null,
    val preview: String? = null,
    val message: MessageDto? = null,
    val ids: List<Long>? = null,
    val action: String? = null,
    val lastReadId: Long = 0,
    val messageId: Long = 0,
    val pinnedMessageIds: List<Long>? = null,
    val adminPinnedMessageIds: List<Long>? = null,
    val myPinnedMessageIds: List<Long>? = null,
    val reactions: List<ReactionDto>? = null,
    val muted: Boolean = false,
    val pelvevexId: String? = null,
    val online: Boolean = false,
    val lastSeen: String? = null,
    val event: RealtimeNotification? = null,
    val isGroup: Boolean = false,
    val chatTitle: String? = null,
    val chatAvatarUrl: String? = null,
    val title: String? = null,
    val role: String? = null,
    val banned: Boolean = false,
)
