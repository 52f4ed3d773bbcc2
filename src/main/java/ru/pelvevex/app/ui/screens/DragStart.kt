/*
 * Drag-start callback that ignores the offset and calls setDragging with true.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.ui.geometry.Offset

internal class DragStart(
    private val draggingState: androidx.compose.runtime.MutableState<Boolean>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        setDragging(draggingState, true)
    }
}
