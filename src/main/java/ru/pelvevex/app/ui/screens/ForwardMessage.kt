/*
 * Forward action for a single message: closes the menu, hands its id and copy text to ForwardBus,
 * then opens the forward picker.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import ru.pelvevex.app.data.auth.ForwardBus

internal class ForwardMessage(
    private val msg: Msg,
    private val context: Context,
    private val onForwardToPicker: () -> Unit,
    private val menuId: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        menuId.value = null
        // Ids are widened from Int to Long for ForwardBus.
        ForwardBus.set(listOf(msg.id.toLong()), copyText(msg, context))
        onForwardToPicker()
    }
}
