package ru.pelvevex.app.data.auth

/** Участник чата. */
data class MemberDto(
    val id: Long = 0L,
    val name: String = "",
    val pelvevexId: String = "",
    val avatarUrl: String? = null,
    val role: String = "member",
    val banned: Boolean = false,
    val muted: Boolean = false,
    val mutedUntil: Long = 0L,
    val online: Boolean = false,
    val lastSeen: String? = null
)
