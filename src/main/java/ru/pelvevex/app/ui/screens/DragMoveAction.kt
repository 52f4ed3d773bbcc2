/*
 * Adds each pointer move's vertical delta to the shared drag offset and ignores horizontal
 * movement.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

internal class DragMoveAction(
    private val dragDeltaState: MutableState<Float>,
) : Function2<PointerInputChange, Offset, Unit> {
    override fun invoke(change: PointerInputChange, delta: Offset) {
        // Consuming the change stops other handlers from acting on this movement.
        change.consume()
        dragDeltaState.setDragDelta(dragDeltaState.dragDelta() + delta.y)
    }
}
