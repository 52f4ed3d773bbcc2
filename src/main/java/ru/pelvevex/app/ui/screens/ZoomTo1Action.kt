/*
 * Preset callable that hands the shared maxZoom, zoom and camera states to applyZoom with a target
 * of 1f on every invoke.
 */
package ru.pelvevex.app.ui.screens

import androidx.camera.core.Camera
import androidx.compose.runtime.MutableState

/** Jump the zoom back to 1× (no zoom). */
class ZoomTo1Action(
    private val maxZoom: MutableState<Float>,
    private val zoom: MutableState<Float>,
    private val camera: MutableState<Camera?>,
) : () -> Unit {
    override fun invoke() {
        applyZoom(maxZoom, zoom, camera, 1f)
    }
}
