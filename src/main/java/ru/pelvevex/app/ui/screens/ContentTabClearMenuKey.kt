/*
 * Clears the shared menu key by setting the state to null whenever invoked.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ContentTabClearMenuKey(
    private val menuKey: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        menuKey.value = null
    }
}
