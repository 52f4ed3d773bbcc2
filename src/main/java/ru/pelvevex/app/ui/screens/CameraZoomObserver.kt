/*
 * Acts as the body of a DisposableEffect: it observes the bound camera's zoom LiveData, copies
 * each update into the zoom, max-zoom and linear states, and removes the observer when the effect
 * is disposed. The camera is read only once, when the effect starts, so a camera bound later is
 * observed only after the effect restarts.
 */
package ru.pelvevex.app.ui.screens

import androidx.camera.core.Camera
import androidx.camera.core.ZoomState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

class CameraZoomObserver(
    private val lifecycleOwner: LifecycleOwner,
    private val cameraState: MutableState<Camera?>,
    private val zoomState: MutableState<Float>,
    private val maxZoomState: MutableState<Float>,
    private val slidingState: MutableState<Boolean>,
    private val linearState: MutableState<Float>
) {
    operator fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        val cameraInstance = CameraScreenState.getCamera(cameraState)
        val zoomLiveData: LiveData<ZoomState>? = cameraInstance?.cameraInfo?.zoomState
        val zoomObserver = Observer<ZoomState> { st ->
            CameraScreenState.setZoom(zoomState, st.zoomRatio)
            CameraScreenState.setMaxZoom(maxZoomState, st.maxZoomRatio)
            // The slider owns the linear value while the user drags it
            if (!CameraScreenState.isSliding(slidingState)) {
                CameraScreenState.setLinear(linearState, st.linearZoom)
            }
        }
        // Observing with the lifecycle owner ends updates when that owner is destroyed, and the
        // removal in onDispose ends them sooner if the effect leaves composition first.
        zoomLiveData?.observe(lifecycleOwner, zoomObserver)
        return scope.onDispose {
            zoomLiveData?.removeObserver(zoomObserver)
        }
    }
}
