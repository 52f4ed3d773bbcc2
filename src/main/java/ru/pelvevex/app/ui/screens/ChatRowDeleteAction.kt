/*
 * Row menu handler that sets the menu state to false before it calls onDelete, in that order.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChatRowDeleteAction(
    private val onDelete: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        onDelete()
    }
}
