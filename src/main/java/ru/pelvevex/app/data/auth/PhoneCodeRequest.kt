/*
 * Carries a single required code string, with no default value.
 */
package ru.pelvevex.app.data.auth

data class PhoneCodeRequest(
    val code: String,
)
