/*
 * Calls onDismiss first, then actions.forward with the captured message, in that order.
 */
package ru.pelvevex.app.ui.screens

internal class ItemMenuForward(
    private val onDismiss: () -> Unit,
    private val actions: ItemActions,
    private val msg: Msg,
) : () -> Unit {
    override fun invoke() {
        onDismiss(); actions.forward(msg)
    }
}
