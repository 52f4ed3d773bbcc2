package ru.pelvevex.app.ui.screens

import androidx.camera.core.Camera
import androidx.compose.runtime.MutableState

/** Mark the slider as being dragged, then set the zoom. */
class SlidingLinearChange(
    private val sliding: MutableState<Boolean>,
    private val linear: MutableState<Float>,
    private val camera: MutableState<Camera?>,
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        // The flag is set on every change and before the zoom is applied; SlidingEnd clears it.
        setSlidingState(sliding, true)
        applyLinear(linear, camera, value)
    }
}
