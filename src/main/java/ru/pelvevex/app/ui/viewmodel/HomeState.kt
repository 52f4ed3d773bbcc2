/*
 * Home screen state: starts loading, then holds either a user or an error.
 */
package ru.pelvevex.app.ui.viewmodel

import ru.pelvevex.app.data.auth.UserDto

data class HomeState(
    val loading: Boolean = true,
    val user: UserDto? = null,
    val error: String? = null,
)
