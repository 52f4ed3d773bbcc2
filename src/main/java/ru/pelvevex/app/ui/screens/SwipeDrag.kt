/*
 * Adds each horizontal drag step to a shared offset state and keeps the offset within -110 to 110.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange

internal class SwipeDrag(private val offsetX: MutableState<Float>) : (PointerInputChange, Float) -> Unit {
    override operator fun invoke(change: PointerInputChange, dragAmount: Float) {
        // For example, an offset of 100 plus a drag of 30 gives 130, which is stored as 110.
        offsetX.value = (offsetX.value + dragAmount).coerceIn(-110f, 110f)
    }
}
