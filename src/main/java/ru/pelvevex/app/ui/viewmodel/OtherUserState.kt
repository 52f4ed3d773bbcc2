/*
 * Immutable snapshot of another user's profile screen: load progress, profile, follow and block
 * flags, error and pending toast.
 */
package ru.pelvevex.app.ui.viewmodel

import ru.pelvevex.app.data.auth.UserDto

data class OtherUserState(
    val loading: Boolean = true,
    val user: UserDto? = null,
    val following: Boolean = false,
    val blocked: Boolean = false,
    val error: String? = null,
    val toast: String? = null,
)
