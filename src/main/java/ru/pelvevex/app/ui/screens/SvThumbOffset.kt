package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

/** Offset of the SV thumb for the current saturation and value, shifted by 7 px to center it. */
internal class SvThumbOffset(
    private val sat: MutableState<Float>,
    private val svSize: MutableState<IntOffset>,
    private val valv: MutableState<Float>,
) : (Density) -> IntOffset {
    override fun invoke(density: Density): IntOffset {
        // Reverses applySvPosition: saturation 0.5 in a 300-px square gives x 150, minus 7 gives
        // 143.
        val cx = (sat.value * svSize.value.x).roundToInt() - 7
        val cy = ((1f - valv.value) * svSize.value.y).roundToInt() - 7
        return IntOffset(cx, cy)
    }
}
