/*
 * Calls onDismiss first, then actions.delete with the captured message, in that order.
 */
package ru.pelvevex.app.ui.screens

internal class ItemMenuDelete(
    private val onDismiss: () -> Unit,
    private val actions: ItemActions,
    private val msg: Msg,
) : () -> Unit {
    override fun invoke() {
        onDismiss(); actions.delete(msg)
    }
}
