/*
 * Shifts the dragged row by the accumulated offset and raises it with a shadow, while other rows
 * get zero for both.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class DragGraphicsLayerStyle(
    private val dragging: Boolean,
    private val dragDeltaState: MutableState<Float>,
) : Function1<GraphicsLayerScope, Unit> {
    override fun invoke(layer: GraphicsLayerScope) {
        layer.apply {
            translationY = if (dragging) dragDeltaState.dragDelta() else 0f
            shadowElevation = if (dragging) 10f else 0f
        }
    }
}
