/*
 * Cleanup that runs when the camera effect leaves composition: it stops any recording in progress,
 * then unbinds every camera use case from the provider.
 */
package ru.pelvevex.app.ui.qstory

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.Recording
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

private class QStoryCameraDisposable(
        @JvmField
        val scope: DisposableEffectScope,
        @JvmField
        val activeRec: MutableState<Recording?>,
        @JvmField
        val provider: MutableState<ProcessCameraProvider?>
    ) : DisposableEffectResult {
        override fun dispose() {
            // Each step is wrapped in runCatching so a failure while stopping the recording still
            // lets the provider be unbound. Null values are skipped.
            runCatching { activeRec.value?.stop() }
            runCatching { provider.value?.unbindAll() }
        }
    }
