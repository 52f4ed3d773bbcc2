package ru.pelvevex.app.data.auth

/** Group lifecycle event received over /ws. */
data class RealtimeGroup(
    val type: String,         // event type, prefixed with "group_"
    val chatId: Long,
    val title: String = "",
    val role: String = "",
    val banned: Boolean = false,
)
