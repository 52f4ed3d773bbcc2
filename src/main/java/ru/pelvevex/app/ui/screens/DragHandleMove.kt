/*
 * Turns each drag step of the handle into a consumed event plus a plain (dx, dy) call to onDrag.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

/** Перетягування ручки: поглинаємо подію й передаємо зсув. */
private class DragHandleMove(
    private val onDrag: (dx: Float, dy: Float) -> Unit,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, delta: Offset) {
        // Consumption happens before onDrag, so it applies even if onDrag throws.
        change.consume()
        onDrag(delta.x, delta.y)
    }
}
