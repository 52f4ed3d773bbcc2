/*
 * Menu action that sets the menu state to false, then runs the onPin callback.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChatRowPinAction(
    private val onPin: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        onPin()
    }
}
