/*
 * Updates the elapsed whole seconds about every 300 ms while the recording flag stays true, so 2.9
 * s shows as 2. It returns at once if the flag is false.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

class RecordingTimer(
    private val recordingState: MutableState<Boolean>,
    private val secondsState: MutableState<Int>
) {
    suspend fun tick() {
        if (!CameraScreenState.isRecording(recordingState)) return
        val start = System.currentTimeMillis()
        while (CameraScreenState.isRecording(recordingState)) {
            CameraScreenState.setSeconds(secondsState, ((System.currentTimeMillis() - start) / 1000).toInt())
            delay(300)
        }
    }
}
