package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Context-menu setter (non-null key) for the Links tab. */
private class SetLinkMenuKeyAction(private val key: String, private val menuKey: MutableState<String?>) : () -> Unit {
    /**
     * This overwrites any earlier key, so only one key is held at a time.
     */
    override fun invoke() { menuKey.value = key }
}
