/*
 * Sets the shared drag total back to zero when a new drag begins, so each gesture is measured on
 * its own.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Ref

private class DragStartReset(
                        @JvmField
                        val dy: Ref.FloatRef
                    ) : Function1<Offset, Unit> {
                        override fun invoke(it: Offset) {
                            // The start offset is ignored because only the summed deltas matter.
                            dy.element = 0f
                        }
                    }
