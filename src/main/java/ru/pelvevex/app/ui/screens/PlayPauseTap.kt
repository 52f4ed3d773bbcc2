/*
 * Tap callback that ignores the tap offset and hands the player and ended state to playPause.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.media3.exoplayer.ExoPlayer

/** Класс для колбэка playPause. */
internal class PlayPauseTap(
    private val player: ExoPlayer,
    private val endedState: androidx.compose.runtime.MutableState<Boolean>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) = playPause(player, endedState)
}
