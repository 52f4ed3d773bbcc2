/*
 * Pairs a token with a new password given twice; no checks happen here.
 */
package ru.pelvevex.app.data.auth

data class ResetPasswordRequest(val token: String, val password: String, val passwordRepeat: String)
