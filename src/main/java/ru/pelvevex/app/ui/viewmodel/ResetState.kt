/*
 * Reset screen state; submit always builds a fresh instance with exactly one field set.
 */
package ru.pelvevex.app.ui.viewmodel

data class ResetState(
    val loading: Boolean = false,
    val error: String? = null,
    val done: Boolean = false
)
