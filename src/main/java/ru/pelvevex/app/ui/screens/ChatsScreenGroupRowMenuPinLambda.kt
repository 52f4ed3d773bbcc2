/*
 * Menu action that closes the group row menu, then calls onPin.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChatsScreenGroupRowMenuPinLambda(
    private val onPin: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The menu is hidden before onPin runs.
        menu.value = false
        onPin()
    }
}
