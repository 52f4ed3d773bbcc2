/*
 * When a drag begins, marks this row as dragged and starts its offset at zero.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class DragStartAction(
    private val key: String,
    private val dragKeyState: MutableState<String?>,
    private val dragDeltaState: MutableState<Float>,
) : Function1<Offset, Unit> {
    /**
     * The start position is ignored because only later deltas move the row.
     */
    override fun invoke(ignored: Offset) {
        dragKeyState.setDragKey(key)
        dragDeltaState.setDragDelta(0f)
    }
}
