package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope
import ru.pelvevex.app.data.stickers.StickerPack
import ru.pelvevex.app.data.stickers.StickerRepo
import ru.pelvevex.app.data.stickers.packOfUrl

/** Inserts [s], records it as recent and bumps the tick that re-reads the recents. */
internal fun pickEmoji(onPick: (String) -> Unit, ctx: Context, recentTick: MutableState<Int>, s: String) {
    onPick(s); EmojiPrefs.addRecent(ctx, s); recentTick.value++
}

internal fun setToneFor(toneFor: MutableState<EmojiItem?>, item: EmojiItem?) { toneFor.value = item }

internal fun setTone(tone: MutableState<String>, value: String) { tone.value = value }

internal fun confirmBuy(state: MutableState<StickerPack?>, pack: StickerPack) { state.value = pack }

/** Opens the sticker tab of the panel on the pack of the sticker [url] (keyboard and format bar closed). */
internal fun showInStickers(
    scope: CoroutineScope, keyboard: SoftwareKeyboardController?, showPanel: MutableState<Boolean>, showFormat: MutableState<Boolean>,
    showEmoji: MutableState<Boolean>, focusPack: MutableState<String?>, focusNonce: MutableState<Int>, url: String,
) {
    keyboard?.hide()
    showFormat.value = false
    showEmoji.value = true
    showPanel.value = true
    focusPack.value = StickerRepo.packs().packOfUrl(url)?.id
    focusNonce.value++
}
