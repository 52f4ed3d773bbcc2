/*
 * Holds two menu callbacks that start an in-chat search. SearchMenuAction hides its menu by
 * clearing showMenu, then calls onBack and onSearchInChat in that order; ChatSearchMenuAction
 * hands the closing to setMenuOpen before calling onSearch.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class SearchMenuAction(
    private val onBack: () -> Unit,
    private val onSearchInChat: () -> Unit,
    private val showMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        onBack()
        onSearchInChat()
    }
}

/** The chat menu's search entry: closes the menu, then starts the search. */
internal class ChatSearchMenuAction(
    private val onSearch: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMenuOpen(menu, false)
        onSearch()
    }
}
