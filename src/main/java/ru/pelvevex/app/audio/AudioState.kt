package ru.pelvevex.app.audio

/**
 * Snapshot of the single voice-message player. msgId -1 means no track is selected and the
 * mini-player is hidden. Times are in milliseconds; durationMs stays 0 until the player knows it.
 */
data class AudioState(
    val msgId: Int = -1,
    val playing: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val speed: Float = 1f,
)
