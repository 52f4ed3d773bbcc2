package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class SearchMenuAction(
    private val onSearch: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Closes the menu first, then starts the search through onSearch.
     */
    override fun invoke() {
        setMenuOpen(menu, false)
        onSearch()
    }
}
