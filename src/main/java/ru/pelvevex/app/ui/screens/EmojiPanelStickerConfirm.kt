/*
 * Callback that passes its fixed sticker pack and the shared confirmation state to confirmBuy.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.pelvevex.app.data.stickers.StickerPack

internal class EmojiPanelStickerConfirm(
    private val pack: StickerPack,
    private val confirmBuyState: MutableState<StickerPack?>,
) : Function0<Unit> {
    override fun invoke(): Unit = run { confirmBuy(confirmBuyState, pack) }
}
