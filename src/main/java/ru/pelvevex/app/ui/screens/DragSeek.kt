/*
 * Drag handler that turns the pointer's x position into a playback position, stores it and seeks
 * the player there.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

internal class DragSeek(
    private val pointerInputScope: PointerInputScope,
    private val player: ExoPlayer,
    private val durMsState: androidx.compose.runtime.MutableState<Long>,
    private val posMsState: androidx.compose.runtime.MutableState<Long>
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        // No seek until a positive duration is stored.
        if (getDurMs(durMsState) > 0) {
            // Fraction of the width clamped to 0..1, e.g. x=300 on width 600 gives 0.5, times
            // 60000 ms seeks to 30000 ms.
            val p = (change.position.x / pointerInputScope.size.width).coerceIn(0f, 1f)
            setPosMs(posMsState, (p * getDurMs(durMsState)).toLong())
            player.seekTo(getPosMs(posMsState))
        }
    }
}
