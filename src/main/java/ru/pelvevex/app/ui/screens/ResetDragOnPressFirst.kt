/*
 * Press-start callback that zeroes the shared drag total before a new gesture.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Ref

class ResetDragOnPressFirst(private val drag: Ref.FloatRef) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
            drag.element = 0f
        }
}
