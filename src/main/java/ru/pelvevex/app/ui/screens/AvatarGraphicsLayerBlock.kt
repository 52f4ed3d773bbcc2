/*
 * Copies the zoom and pan state into a graphics layer: one scale drives both axes, so the image is
 * never stretched, and offX and offY become the translation.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

private class AvatarGraphicsLayerBlock(
    private val scale: MutableState<Float>,
    private val offX: MutableState<Float>,
    private val offY: MutableState<Float>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.scaleX = scale.value
        graphicsLayer.scaleY = scale.value
        graphicsLayer.translationX = offX.value
        graphicsLayer.translationY = offY.value
    }
}
