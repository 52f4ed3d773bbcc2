/*
 * When the effect is disposed, it stops any active recording and then unbinds all camera use
 * cases. Each step runs on its own, so a failure while stopping the recording does not prevent the
 * unbind.
 */
package ru.pelvevex.app.ui.screens

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.Recording
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

class RecordingDisposeEffect(
    private val activeRecState: MutableState<Recording?>,
    private val providerState: MutableState<ProcessCameraProvider?>
) {
    operator fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        return scope.onDispose {
            runCatching { CameraScreenState.getActiveRecording(activeRecState)?.stop() }
            runCatching { CameraScreenState.getProvider(providerState)?.unbindAll() }
        }
    }
}
