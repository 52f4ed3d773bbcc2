/*
 * Makes this message the reply target only while select mode is off; in select mode it does
 * nothing.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ReplyIfNotSelecting(
    private val msg: Msg,
    private val selectMode: MutableState<Boolean>,
    private val replyTo: MutableState<Msg?>,
) : () -> Unit {
    override fun invoke() {
        if (!selectMode.value) replyTo.value = msg
    }
}
