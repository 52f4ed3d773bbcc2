/*
 * Starts as loading, so the screen shows progress before verify runs.
 */
package ru.pelvevex.app.ui.viewmodel

data class VerifyState(
    val loading: Boolean = true,
    val error: String? = null
)
