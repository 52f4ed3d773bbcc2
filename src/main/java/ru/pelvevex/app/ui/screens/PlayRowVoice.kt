/*
 * Delegates playing this voice message to playVoice with the view model, context and name.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context

internal class PlayRowVoice(
    private val msg: Msg,
    private val vm: ChatViewModel,
    private val context: Context,
    private val name: String,
) : () -> Unit {
    override fun invoke() {
        playVoice(vm, context, name, msg)
    }
}
