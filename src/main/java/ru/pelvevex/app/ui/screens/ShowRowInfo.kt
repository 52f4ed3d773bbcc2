/*
 * Shows info for a row: closes the menu and targets the row's first message.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class ShowRowInfo(
    private val row: ChatRow,
    private val menuId: MutableState<Int?>,
    private val infoTarget: MutableState<Msg?>,
) : () -> Unit {
    override fun invoke() {
        menuId.value = null
        // first() requires a non-empty row.
        infoTarget.value = row.msgs.first()
    }
}
