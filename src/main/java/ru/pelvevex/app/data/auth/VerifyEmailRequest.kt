package ru.pelvevex.app.data.auth

/** Тело запроса подтверждения e-mail. */
data class VerifyEmailRequest(val token: String)
