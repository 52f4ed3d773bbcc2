/*
 * Calls onDismiss first, then actions.share with the captured message, in that order.
 */
package ru.pelvevex.app.ui.screens

internal class ItemMenuShare(
    private val onDismiss: () -> Unit,
    private val actions: ItemActions,
    private val msg: Msg,
) : () -> Unit {
    override fun invoke() {
        onDismiss(); actions.share(msg)
    }
}
