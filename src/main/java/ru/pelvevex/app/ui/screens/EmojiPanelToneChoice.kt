/*
 * Handles a tone choice in this order: it sets the shared tone, saves it through EmojiPrefs, picks
 * the emoji with that tone applied, and then clears the item whose tone choice was open. The pick
 * uses the tone argument directly and does not read it back from state.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState

internal class EmojiPanelToneChoice(
    private val tone: String,
    private val ctx: Context,
    private val item: EmojiItem,
    private val toneState: MutableState<String>,
    private val onPick: (String) -> Unit,
    private val recentTickState: MutableState<Int>,
    private val toneForState: MutableState<EmojiItem?>,
) : Function0<Unit> {
    override fun invoke(): Unit {
        setTone(toneState, tone)
        EmojiPrefs.setTone(ctx, tone)
        pickEmoji(onPick, ctx, recentTickState, applyTone(item, tone))
        setToneFor(toneForState, null)
    }
}
