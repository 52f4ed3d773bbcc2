/*
 * Callback that closes the message menu by clearing the open menu id.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class DismissMenu(
    private val menuId: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        menuId.value = null
    }
}
