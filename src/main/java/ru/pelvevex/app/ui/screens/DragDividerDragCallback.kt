/*
 * Consumes each pointer change, marking it handled for other gesture detectors, then passes the
 * drag delta to onDrag.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.ui.input.pointer.PointerInputChange

private class DragDividerDragCallback(
    private val onDrag: (Float) -> Unit,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        change.consume()
        onDrag(dragAmount)
    }
}
