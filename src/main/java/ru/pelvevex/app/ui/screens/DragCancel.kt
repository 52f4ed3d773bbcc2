/*
 * Drag-cancel callback that passes false with the dragging state to setDragging.
 */
package ru.pelvevex.app.ui.screens

internal class DragCancel(
    private val draggingState: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setDragging(draggingState, false)
    }
}
