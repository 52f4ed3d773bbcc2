/*
 * Calls onDismiss first, then actions.reply with the captured message, in that order.
 */
package ru.pelvevex.app.ui.screens

internal class ItemMenuReply(
    private val onDismiss: () -> Unit,
    private val actions: ItemActions,
    private val msg: Msg,
) : () -> Unit {
    override fun invoke() {
        onDismiss(); actions.reply(msg)
    }
}
