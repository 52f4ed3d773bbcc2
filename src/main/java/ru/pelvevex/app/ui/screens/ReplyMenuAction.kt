/*
 * Menu action that closes the menu, then sets the chosen message as the reply target.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Действие «Ответить»: цитируем сообщение и закрываем меню. */
private class ReplyMenuAction(
    private val msg: Msg,
    private val menuId: MutableState<Int?>,
    private val replyTo: MutableState<Msg?>,
) : () -> Unit {
    override fun invoke() {
        setMenuId(menuId, null)
        setReplyTo(replyTo, msg)
    }
}
