/*
 * Calls onDismiss first, then actions.copy with the captured message, in that order.
 */
package ru.pelvevex.app.ui.screens

internal class ItemMenuCopy(
    private val onDismiss: () -> Unit,
    private val actions: ItemActions,
    private val msg: Msg,
) : () -> Unit {
    override fun invoke() {
        onDismiss(); actions.copy(msg)
    }
}
