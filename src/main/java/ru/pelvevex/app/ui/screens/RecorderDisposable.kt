/*
 * Returned from a DisposableEffect, so both resources are released when the effect leaves
 * composition or its keys change.
 */
package ru.pelvevex.app.ui.screens

import android.media.MediaRecorder
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

/** Releases the recorder and the video controller, ignoring failures of either. */
class RecorderDisposable(
    private val scope: DisposableEffectScope,
    private val recorderRef: MutableState<MediaRecorder?>,
    private val videoCtl: VideoNoteController,
) : DisposableEffectResult {
    override fun dispose() {
        // Separate runCatching blocks let the controller release still run if the recorder release
        // throws.
        runCatching { recorderRef.value?.release() }
        runCatching { videoCtl.release() }
    }
}
