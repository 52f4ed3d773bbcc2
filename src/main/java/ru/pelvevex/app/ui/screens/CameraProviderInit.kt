/*
 * Asks for the process camera provider without blocking and, on the main thread, stores it in the
 * shared provider state that CameraBinder reads, or stores null if the future fails.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat

class CameraProviderInit(
    private val context: Context,
    private val providerState: MutableState<ProcessCameraProvider?>
) {
    fun start() {
        val future = ProcessCameraProvider.getInstance(context)
        future.addListener({
            CameraScreenState.setProvider(providerState, runCatching { future.get() }.getOrNull())
        }, ContextCompat.getMainExecutor(context))
    }
}
