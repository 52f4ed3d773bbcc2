/*
 * Adds or removes a sticker pack's id in the expanded list. Because isOpen is fixed at
 * construction, each instance only ever removes or only ever adds.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList
import ru.pelvevex.app.data.stickers.StickerPack

internal class EmojiPanelStickerToggle(
    private val isOpen: Boolean,
    private val expanded: SnapshotStateList<String>,
    private val pack: StickerPack,
) : Function0<Unit> {
    override fun invoke(): Unit {
        if (isOpen) expanded.remove(pack.id) else expanded.add(pack.id)
    }
}
