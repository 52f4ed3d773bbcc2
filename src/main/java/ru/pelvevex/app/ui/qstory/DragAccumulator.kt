/*
 * Adds each vertical drag delta to a shared float, so a later step can judge the whole swipe.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

private class DragAccumulator(
                        @JvmField
                        val dy: Ref.FloatRef
                    ) : Function2<PointerInputChange, Float, Unit> {
                        override fun invoke(ch: PointerInputChange, dragAmount: Float) {
                            // Marks each change as consumed so other gesture handlers do not also
                            // act on it.
                            ch.consume()
                            // Screen y grows downward, so an upward swipe drives the running total
                            // below zero.
                            dy.element += dragAmount
                        }
                    }
