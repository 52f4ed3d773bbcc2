package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class SearchMenuAction(
    private val onBack: () -> Unit,
    private val onSearchInChat: () -> Unit,
    private val showMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The menu closes before navigating back and opening in-chat search.
        showMenu.value = false
        onBack()
        onSearchInChat()
    }
}
