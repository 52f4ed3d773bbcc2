/*
 * Keeps the square's measured width and height in svSize as x and y, the divisors applySvPosition
 * uses to scale a position into the 0..1 range.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

/** onSizeChanged handler for the SV square. */
internal class SvSizeCallback(private val svSize: MutableState<IntOffset>) : (IntSize) -> Unit {
    override fun invoke(size: IntSize) {
        svSize.value = IntOffset(size.width, size.height)
    }
}
