/*
 * Sends a sticker tap to onSticker with its full URL when unlocked, or otherwise asks to buy its
 * pack.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.pelvevex.app.data.stickers.StickerItem
import ru.pelvevex.app.data.stickers.StickerPack

internal fun StickerTapAction(st: StickerItem, unlocked: Boolean, pack: StickerPack, onSticker: (String) -> Unit, confirmBuy: MutableState<StickerPack?>) {
    if (unlocked) onSticker(st.fullUrl) else confirmBuy.value = pack
}
