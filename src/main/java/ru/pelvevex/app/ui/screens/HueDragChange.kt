/*
 * Applies each move reported during a hue drag to the hue state, then consumes the change so other
 * pointer handlers see it as already used.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange

/** One-change drag handler for the hue strip. */
internal class HueDragChange(
    private val hueW: MutableState<Int>,
    private val hue: MutableState<Float>,
    private val sat: MutableState<Float>,
    private val valv: MutableState<Float>,
    private val hex: MutableState<String>,
) : (PointerInputChange) -> Unit {
    override fun invoke(ch: PointerInputChange) {
        applyHuePosition(hueW, hue, sat, valv, hex, ch.position)
        ch.consume()
    }
}
