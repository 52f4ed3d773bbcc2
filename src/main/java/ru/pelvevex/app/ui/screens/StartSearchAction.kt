/*
 * Callback that switches searching to true; calling it again keeps it true.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Вмикає режим пошуку. */
private class StartSearchAction(
    private val searching: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        searching.value = true
    }
}
