package ru.pelvevex.app.data.auth

/** Восстановление пароля по email. */
data class ForgotRequest(val email: String)
