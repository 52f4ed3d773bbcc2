/*
 * A vertical drag callback that calls onDismiss on each delta above 14 downward. A delta of
 * exactly 14, or any upward delta, does nothing.
 */
package ru.pelvevex.app.ui.screens

internal class StoryViewerDismissGesture(
    private val onDismiss: () -> Unit
) : (androidx.compose.ui.input.pointer.PointerInputChange, Float) -> Unit {
    override fun invoke(change: androidx.compose.ui.input.pointer.PointerInputChange, dragAmount: Float) {
        if (dragAmount > 14f) onDismiss()
    }
}
