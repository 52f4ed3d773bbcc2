package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Context-menu dismisser (null) for the Links tab. */
private class ClearLinkMenuKeyAction(private val menuKey: MutableState<String?>) : () -> Unit {
    /**
     * Null means that no menu key is currently set.
     */
    override fun invoke() { menuKey.value = null }
}
