/*
 * Applies the same factor k to both scaleX and scaleY and fades alpha with dist, so dist 0 gives
 * alpha 1 and dist 1 gives 0.65.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.ui.graphics.GraphicsLayerScope

internal class QrLayerScale(
    private val k: Float,
    private val dist: Float,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(layer: GraphicsLayerScope) {
        layer.scaleX = k
        layer.scaleY = k
        layer.alpha = 1f - dist * 0.35f
    }
}
