/*
 * Login screen state: a loading flag and an optional error message.
 */
package ru.pelvevex.app.ui.viewmodel

data class LoginState(
    val loading: Boolean = false,
    val error: String? = null,
)
