/*
 * Player listener that mirrors playback events into Compose state for the playing flag, the ended
 * flag and duration.
 */
package ru.pelvevex.app.ui.screens

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/** Слушатель состояния плеера. */
class PlayerListener internal constructor(
    private val playingState: androidx.compose.runtime.MutableState<Boolean>,
    private val endedState: androidx.compose.runtime.MutableState<Boolean>,
    private val player: ExoPlayer,
    private val durMsState: androidx.compose.runtime.MutableState<Long>
) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        setPlaying(playingState, isPlaying)
        // Starting to play again clears the ended flag.
        if (isPlaying) setEnded(endedState, false)
    }
    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_READY) {
            // Duration is read only while no positive value is stored; an unknown negative player
            // duration is stored as 0, so the next READY tries again.
            if (getDurMs(durMsState) <= 0) setDurMs(durMsState, player.duration.coerceAtLeast(0L))
        }
        if (state == Player.STATE_ENDED) {
            // Ended sets the ended flag and clears playing.
            setEnded(endedState, true)
            setPlaying(playingState, false)
        }
    }
}
