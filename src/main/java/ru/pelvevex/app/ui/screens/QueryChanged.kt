/*
 * Copies each new query string passed in into the shared query state.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

class QueryChanged(
    private val query: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(it: String) {
        query.value = it
    }
}
