/*
 * Shutter handler whose invoke reads the current mode and recording flags at tap time and
 * delegates to one of three shared helpers: stopVideo, startVideo or takePhoto.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.camera.core.ImageCapture
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.compose.runtime.MutableState

/** The shutter button — start/stop a recording or take a photo. */
class CaptureAction(
    private val videoMode: MutableState<Boolean>,
    private val recording: MutableState<Boolean>,
    private val activeRec: MutableState<Recording?>,
    private val context: Context,
    private val videoCapture: VideoCapture<Recorder>,
    private val seconds: MutableState<Int>,
    private val onVideo: (Uri) -> Unit,
    private val imageCapture: ImageCapture,
    private val onPhoto: (Uri) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Because videoMode is read on each tap, switching modes between taps changes the branch
        // without rebuilding this object.
        if (videoMode.value) {
            // The recording flag picks the direction: true hands activeRec and recording to
            // stopVideo, and false starts a new recording, also passing seconds, onVideo and
            // activeRec.
            if (recording.value) stopVideo(activeRec, recording)
            else startVideo(context, videoCapture, seconds, recording, onVideo, activeRec)
        } else takePhoto(context, imageCapture, onPhoto)
    }
}
