/*
 * Applies one transform-gesture step to the shared zoom and pan state, ignoring the centroid and
 * the rotation.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

import kotlin.ranges.coerceIn

internal class AvatarTransformHandler(
    private val scale: MutableState<Float>,
    private val offX: MutableState<Float>,
    private val offY: MutableState<Float>,
) : (Offset, Offset, Float, Float) -> Unit {
    override fun invoke(centroid: Offset, pan: Offset, zoom: Float, rotation: Float) {
        // Zoom multiplies the current scale and is clamped to 1..6: 4 × 2 = 8 becomes 6, and 1.2 ×
        // 0.5 = 0.6 becomes 1, which also resets the offsets.
        scale.value = (scale.value * zoom).coerceIn(1f, 6f)
        // Panning is only allowed while zoomed in; at base scale the image is re-centred.
        if (scale.value > 1f) {
            offX.value += pan.x
            offY.value += pan.y
        } else {
            offX.value = 0f
            offY.value = 0f
        }
    }
}
