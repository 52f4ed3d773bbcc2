/*
 * Zeroes the shared drag total on each press, so sums never carry over between gestures.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Ref

class ResetDragOnPressSecond(private val drag: Ref.FloatRef) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
            drag.element = 0f
        }
}
