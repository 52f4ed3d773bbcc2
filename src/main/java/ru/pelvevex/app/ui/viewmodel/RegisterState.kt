/*
 * Form state for registration: in progress, error text or success result.
 */
package ru.pelvevex.app.ui.viewmodel

data class RegisterState(
    val loading: Boolean = false,
    val error: String? = null,
    val done: String? = null,
)
