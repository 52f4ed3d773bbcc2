/*
 * Row menu handler that sets the menu state to false first and only then calls onMoveToFolder.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChatRowMoveAction(
    private val onMoveToFolder: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        onMoveToFolder()
    }
}
