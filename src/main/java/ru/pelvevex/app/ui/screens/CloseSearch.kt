package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

// An empty query closes the search; otherwise the query is cleared first.
class CloseSearch(
    private val query: MutableState<String>,
    private val searching: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // With text entered, the first close only clears it, and a second close ends search.
        if (query.value.isEmpty()) {
            searching.value = false
        } else {
            query.value = ""
        }
    }
}
