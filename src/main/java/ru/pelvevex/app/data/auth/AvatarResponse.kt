package ru.pelvevex.app.data.auth

/**
 * Answer to an avatar upload; avatarUrl is the new picture, null unless ok.
 */
data class AvatarResponse(
    val ok: Boolean = false,
    val avatarUrl: String? = null,
    val error: String? = null,
)
