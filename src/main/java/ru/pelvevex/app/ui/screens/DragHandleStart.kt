package ru.pelvevex.app.ui.screens

import androidx.compose.ui.geometry.Offset

/** Початок перетягування ручки; позиція дотику не потрібна. */
private class DragHandleStart(
    private val onDragStart: () -> Unit,
) : (Offset) -> Unit {
    /**
     * The offset is dropped, so callers never learn where the drag began.
     */
    override fun invoke(offset: Offset) { onDragStart() }
}
