package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Context-menu setter: point the shared menu key at [key]. */
private class SetMenuKeyAction(private val key: String, private val menuKey: MutableState<String?>) : () -> Unit {
    /**
     * This overwrites any earlier key, so only one key is held at a time.
     */
    override fun invoke() { menuKey.value = key }
}
