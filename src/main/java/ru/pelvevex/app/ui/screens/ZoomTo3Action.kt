/*
 * Preset callable handing applyZoom the shared maxZoom, zoom and camera states plus 3f each time
 * it runs.
 */
package ru.pelvevex.app.ui.screens

import androidx.camera.core.Camera
import androidx.compose.runtime.MutableState

/** Jump the zoom to 3×. */
class ZoomTo3Action(
    private val maxZoom: MutableState<Float>,
    private val zoom: MutableState<Float>,
    private val camera: MutableState<Camera?>,
) : () -> Unit {
    override fun invoke() {
        applyZoom(maxZoom, zoom, camera, 3f)
    }
}
