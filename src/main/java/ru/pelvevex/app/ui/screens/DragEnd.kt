/*
 * Drag-end callback, same as DragCancel: setDragging with false.
 */
package ru.pelvevex.app.ui.screens

internal class DragEnd(
    private val draggingState: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setDragging(draggingState, false)
    }
}
