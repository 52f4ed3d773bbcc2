/*
 * Wraps a user search reply: success flag, matched users and optional error.
 */
package ru.pelvevex.app.data.auth

/**
 * With no arguments this gives ok false, no users and a null error.
 */
data class UserSearchResponse(val ok: Boolean = false, val users: List<UserDto> = emptyList(), val error: String? = null)
