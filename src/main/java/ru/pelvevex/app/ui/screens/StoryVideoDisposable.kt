package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

// освобождает плеер, когда эффект покидает композицию
class StoryVideoDisposable(private val player: ExoPlayer) : DisposableEffectResult {
    /**
     * A released player cannot be reused; the effect needs another.
     */
    override fun dispose() = player.release()
}
