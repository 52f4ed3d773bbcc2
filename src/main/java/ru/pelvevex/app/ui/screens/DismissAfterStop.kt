package ru.pelvevex.app.ui.screens

import androidx.camera.video.Recording
import androidx.compose.runtime.MutableState

/** Close the camera sheet: stop any in-flight video recording first. */
class DismissAfterStop(
    private val onDismiss: () -> Unit,
    private val activeRec: MutableState<Recording?>,
    private val recording: MutableState<Boolean>,
) : () -> Unit {
    /**
     * onDismiss runs only after stopVideo returns, never before it.
     */
    override fun invoke() {
        stopVideo(activeRec, recording)
        onDismiss()
    }
}
