/*
 * Holds the five registration fields; the password appears twice, unchecked here.
 */
package ru.pelvevex.app.data.auth

data class RegisterRequest(
    val pelvevexId: String,
    val name: String,
    val email: String,
    val password: String,
    val passwordRepeat: String
)
