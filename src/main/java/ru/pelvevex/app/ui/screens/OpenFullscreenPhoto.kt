/*
 * Shows this message fullscreen by storing it in the fullscreen photo state.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class OpenFullscreenPhoto(
    private val msg: Msg,
    private val fullscreenPhoto: MutableState<Msg?>,
) : () -> Unit {
    override fun invoke() {
        fullscreenPhoto.value = msg
    }
}
