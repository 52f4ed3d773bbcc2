/*
 * Runs when a drag is cancelled: clears the dragged row key and resets the offset to zero without
 * committing anything.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DragCancelAction(
    private val dragKeyState: MutableState<String?>,
    private val dragDeltaState: MutableState<Float>,
) : Function0<Unit> {
    override fun invoke() {
        dragKeyState.setDragKey(null)
        dragDeltaState.setDragDelta(0f)
    }
}
