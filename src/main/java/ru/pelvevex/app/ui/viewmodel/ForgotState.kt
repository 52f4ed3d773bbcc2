/*
 * Forgot-password screen state: a loading flag and an optional message.
 */
package ru.pelvevex.app.ui.viewmodel

data class ForgotState(
    val loading: Boolean = false,
    val message: String? = null,
)
