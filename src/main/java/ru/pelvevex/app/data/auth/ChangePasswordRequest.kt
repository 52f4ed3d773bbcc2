package ru.pelvevex.app.data.auth

/**
 * The current password plus the new one twice, as typed; the data class toString includes them,
 * so keep instances out of logs.
 */
data class ChangePasswordRequest(
    val currentPassword: String,
    val newPassword: String,
    val passwordRepeat: String,
)
