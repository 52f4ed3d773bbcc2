/*
 * Profile reply: an ok flag, a nullable user and optional error text.
 */
package ru.pelvevex.app.data.auth

data class MeResponse(
    val ok: Boolean = false,
    val user: UserDto? = null,
    val error: String? = null
)
