/*
 * Graphics-layer block that, while dragging, shifts the layer vertically by the current drag delta
 * and raises a shadow of 10; otherwise both reset to zero.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class DragGraphicsLayerBlock(
    private val dragging: Boolean,
    private val dragDeltaDelegate: MutableState<Float>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayerScope: GraphicsLayerScope) {
        graphicsLayerScope.translationY = if (dragging) dragDeltaDelegate.value else 0f
        graphicsLayerScope.shadowElevation = if (dragging) 10f else 0f
    }
}
