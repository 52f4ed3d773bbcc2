/*
 * A vertical drag callback that calls onOpen on each upward delta below -6. A delta of exactly -6,
 * or any downward delta, does nothing.
 */
package ru.pelvevex.app.ui.screens

internal class StoryViewerOpenGesture(
    private val onOpen: () -> Unit
) : (androidx.compose.ui.input.pointer.PointerInputChange, Float) -> Unit {
    override fun invoke(change: androidx.compose.ui.input.pointer.PointerInputChange, dragAmount: Float) {
        if (dragAmount < -6f) {
            onOpen()
        }
    }
}
