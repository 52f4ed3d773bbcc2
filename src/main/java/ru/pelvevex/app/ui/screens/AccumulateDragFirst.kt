/*
 * Drag callback that consumes each pointer change and adds its delta to the shared drag total.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

class AccumulateDragFirst(private val drag: Ref.FloatRef) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, delta: Float) {
                change.consume()
                // The total is a net sum, so opposite moves cancel.
                drag.element += delta
            }
}
