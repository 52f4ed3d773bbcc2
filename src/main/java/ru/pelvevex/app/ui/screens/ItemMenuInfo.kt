/*
 * Calls onDismiss first, then actions.info with the captured message, in that order.
 */
package ru.pelvevex.app.ui.screens

internal class ItemMenuInfo(
    private val onDismiss: () -> Unit,
    private val actions: ItemActions,
    private val msg: Msg,
) : () -> Unit {
    override fun invoke() {
        onDismiss(); actions.info(msg)
    }
}
