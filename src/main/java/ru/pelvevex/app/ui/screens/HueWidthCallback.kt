/*
 * Stores the measured strip width in hueW, the divisor applyHuePosition uses to scale x into
 * degrees.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

/** onSizeChanged handler for the hue strip. */
internal class HueWidthCallback(private val hueW: MutableState<Int>) : (IntSize) -> Unit {
    override fun invoke(size: IntSize) {
        hueW.value = size.width
    }
}
