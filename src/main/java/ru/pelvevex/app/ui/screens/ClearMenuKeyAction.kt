package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Context-menu dismisser: clear the shared menu key. */
private class ClearMenuKeyAction(private val menuKey: MutableState<String?>) : () -> Unit {
    /**
     * Null means that no menu key is currently set.
     */
    override fun invoke() { menuKey.value = null }
}
