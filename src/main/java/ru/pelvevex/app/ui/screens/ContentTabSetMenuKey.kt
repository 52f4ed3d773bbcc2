/*
 * Writes the captured key into the shared menu key state, replacing any previous value.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ContentTabSetMenuKey(
    private val key: String,
    private val menuKey: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        menuKey.value = key
    }
}
