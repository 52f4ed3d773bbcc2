/*
 * Turns pinch gestures into zoom requests and passes them to CameraScreenState.applyZoom along
 * with the max-zoom and camera states.
 */
package ru.pelvevex.app.ui.screens

import androidx.camera.core.Camera
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

class CameraZoomGesture(
    private val zoomState: MutableState<Float>,
    private val maxZoomState: MutableState<Float>,
    private val cameraState: MutableState<Camera?>
) {
    suspend fun detect(scope: PointerInputScope) {
        scope.detectTransformGestures { _, _, zoomChange, _ ->
            if (zoomChange != 1f) {
                // The factor is relative to the current zoom, so a zoom of 2 and a pinch factor of
                // 1.5 request 3; a factor of exactly 1 is skipped.
                CameraScreenState.applyZoom(
                    maxZoomState,
                    zoomState,
                    cameraState,
                    CameraScreenState.getZoom(zoomState) * zoomChange
                )
            }
        }
    }
}
