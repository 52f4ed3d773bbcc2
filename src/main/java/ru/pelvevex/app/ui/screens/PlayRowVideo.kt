/*
 * Opens this video fullscreen, first marking it played through the view model when it is someone
 * else's unplayed message.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class PlayRowVideo(
    private val msg: Msg,
    private val vm: ChatViewModel,
    private val fullscreenVideo: MutableState<Msg?>,
) : () -> Unit {
    override fun invoke() {
        if (!msg.mine && !msg.played) vm.markPlayed(msg.id)
        fullscreenVideo.value = msg
    }
}
