/*
 * Passes the captured message to actions.save each time it is invoked.
 */
package ru.pelvevex.app.ui.screens

internal class ContentTabSaveItem(
    private val actions: ItemActions,
    private val msg: Msg,
) : () -> Unit {
    override fun invoke() {
        actions.save(msg)
    }
}
