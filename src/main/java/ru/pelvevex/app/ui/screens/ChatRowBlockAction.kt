/*
 * Menu action that first sets the menu state to false and then runs onBlock.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class ChatRowBlockAction(
    private val onBlock: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        onBlock()
    }
}
