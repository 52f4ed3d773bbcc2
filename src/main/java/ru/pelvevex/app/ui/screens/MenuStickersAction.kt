/*
 * Closes the message menu and calls showInStickers with the keyboard controller, the panel, format
 * and emoji visibility states, the sticker focus pack and nonce, and this message's media URL.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.ui.platform.SoftwareKeyboardController

internal class MenuStickersAction(
    private val msg: Msg,
    private val menuId: androidx.compose.runtime.MutableState<Int?>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val keyboard: SoftwareKeyboardController,
    private val showPanel: androidx.compose.runtime.MutableState<Boolean>,
    private val showFormat: androidx.compose.runtime.MutableState<Boolean>,
    private val showEmoji: androidx.compose.runtime.MutableState<Boolean>,
    private val stickerFocusPack: androidx.compose.runtime.MutableState<String?>,
    private val stickerFocusNonce: androidx.compose.runtime.MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        menuId.value = null
        // The message's media URL is the only part of the message passed on; its text and caption
        // are not used.
        showInStickers(scope, keyboard, showPanel, showFormat, showEmoji, stickerFocusPack, stickerFocusNonce, msg.mediaUrl)
    }
}
