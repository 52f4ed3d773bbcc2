/*
 * Divides the tap offset by the pointer area's size, so x 270 on a 1080-wide area gives 0.25. It
 * then asks pickColorAt for the colour at that spot, stores it in the colour state and clears the
 * picking flag, so one tap picks one colour.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Lambda

// Tap handler: picks the colour at the tapped point (normalized coordinates) and leaves picking mode.
internal class StoryTextEditorPickColorLambda(private val pickColorAt: Function2<Float,Float,Int>, private val scope: androidx.compose.ui.input.pointer.PointerInputScope, private val colorDelegate: MutableState<Int>, private val pickingDelegate: MutableState<Boolean>
) : Lambda<Unit>(1), Function1<Offset,Unit> {
        override fun invoke(p1: Offset) {var it=p1
            val fx = it.x / scope.size.width; val fy = it.y / scope.size.height
            colorDelegate.value = pickColorAt(fx, fy)
            pickingDelegate.value = false
        }
    }
