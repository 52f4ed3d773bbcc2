/*
 * Tap callback that closes the message menu by clearing its stored id.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class DismissMenuOnTap(
    private val menuId: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        menuId.value = null
    }
}
