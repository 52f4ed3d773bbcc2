/*
 * Binds a preview, the given image capture and the video capture use cases to the lifecycle owner,
 * using the lens picked by the front-lens flag, and writes the bound camera and its zoom values
 * into shared Compose state. bind returns without doing anything while the provider state is
 * empty, so it has to be called again once CameraProviderInit fills it or the lens flag changes.
 */
package ru.pelvevex.app.ui.screens

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.video.Recorder
import androidx.camera.video.VideoCapture
import androidx.camera.view.PreviewView
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import androidx.camera.lifecycle.ProcessCameraProvider

class CameraBinder(
    private val lifecycleOwner: LifecycleOwner,
    private val imageCapture: ImageCapture,
    private val videoCapture: VideoCapture<Recorder>,
    private val providerState: MutableState<ProcessCameraProvider?>,
    private val lensFrontState: MutableState<Boolean>,
    private val previewView: PreviewView,
    private val cameraState: MutableState<Camera?>,
    private val maxZoomState: MutableState<Float>,
    private val zoomState: MutableState<Float>,
    private val linearState: MutableState<Float>
) {
    fun bind() {
        val cameraProvider = CameraScreenState.getProvider(providerState) ?: return
        try {
            // Unbinding first lets the same use cases be bound again to the other lens.
            cameraProvider.unbindAll()
            val cameraSelector = if (CameraScreenState.isLensFront(lensFrontState)) {
                CameraSelector.DEFAULT_FRONT_CAMERA
            } else {
                CameraSelector.DEFAULT_BACK_CAMERA
            }
            val preview = Preview.Builder().build().apply {
                setSurfaceProvider(previewView.surfaceProvider)
            }
            val camera = cameraProvider.bindToLifecycle(
                lifecycleOwner,
                cameraSelector,
                preview,
                imageCapture,
                videoCapture
            )
            CameraScreenState.setCamera(cameraState, camera)
            // If the zoom LiveData has no value yet, 5 is used as the max ratio until
            // CameraZoomObserver reports the real one.
            CameraScreenState.setMaxZoom(maxZoomState, camera.cameraInfo.zoomState.value?.maxZoomRatio ?: 5f)
            CameraScreenState.setZoom(zoomState, 1f)
            CameraScreenState.setLinear(linearState, 0f)
            // A failure anywhere in bind is swallowed, which leaves the state as it was at the
            // step that failed.
            runCatching { camera.cameraControl.setZoomRatio(1f) }
        } catch (_: Exception) {}
    }
}
