/*
 * Reply action from the message menu: closes the menu, then sets this message as the reply target.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class ReplyFromMenu(
    private val msg: Msg,
    private val menuId: MutableState<Int?>,
    private val replyTo: MutableState<Msg?>,
) : () -> Unit {
    override fun invoke() {
        menuId.value = null
        replyTo.value = msg
    }
}
