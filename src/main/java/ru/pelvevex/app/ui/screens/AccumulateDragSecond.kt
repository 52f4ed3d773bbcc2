/*
 * Consumes each drag change and adds its delta to the shared total, giving net displacement for
 * the gesture.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

class AccumulateDragSecond(private val drag: Ref.FloatRef) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, delta: Float) {
                change.consume()
                drag.element += delta
            }
}
