/*
 * Applies each move reported during a square drag to saturation and value, reading svSize at every
 * call, then consumes the change so other pointer handlers treat it as used.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.IntOffset

/** One-change drag handler for the SV square. */
internal class SvDragChange(
    private val svSize: MutableState<IntOffset>,
    private val sat: MutableState<Float>,
    private val valv: MutableState<Float>,
    private val hue: MutableState<Float>,
    private val hex: MutableState<String>,
) : (PointerInputChange) -> Unit {
    override fun invoke(ch: PointerInputChange) {
        applySvPosition(svSize, sat, valv, hue, hex, ch.position)
        ch.consume()
    }
}
