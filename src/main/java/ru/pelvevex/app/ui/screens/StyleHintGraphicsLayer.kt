/*
 * Drives a layer from the fade value: alpha follows it directly and scale follows it too, so the
 * hint grows as it appears.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class StyleHintGraphicsLayer(
    private val fade: Animatable<Float, AnimationVector1D>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = fade.value
        // A fade of 0.5 gives a scale of 0.95.
        val scale = 0.9f + 0.1f * fade.value  // 0.9 → 1
        graphicsLayer.scaleX = scale
        graphicsLayer.scaleY = scale
    }
}
