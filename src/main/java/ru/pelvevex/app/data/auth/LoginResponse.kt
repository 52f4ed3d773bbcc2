/*
 * Login reply whose access token and user are nullable and default to null.
 */
package ru.pelvevex.app.data.auth

data class LoginResponse(
    val ok: Boolean = false,
    val accessToken: String? = null,
    val user: UserDto? = null,
    val error: String? = null
)
