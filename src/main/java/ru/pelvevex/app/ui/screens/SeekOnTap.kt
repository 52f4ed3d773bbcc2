/*
 * Tap handler that seeks the player to the point matching the tap's x position across the
 * element's width.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

internal class SeekOnTap(
    private val pointerInputScope: PointerInputScope,
    private val player: ExoPlayer,
    private val durMsState: androidx.compose.runtime.MutableState<Long>,
    private val posMsState: androidx.compose.runtime.MutableState<Long>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Taps are ignored until the duration is positive.
        if (getDurMs(durMsState) > 0) {
            // Clamped width fraction, e.g. x=150 on width 600 with 80000 ms gives 20000 ms.
            val p = (offset.x / pointerInputScope.size.width).coerceIn(0f, 1f)
            setPosMs(posMsState, (p * getDurMs(durMsState)).toLong())
            player.seekTo(getPosMs(posMsState))
        }
    }
}
