/*
 * Drag-end callback that calls onBack only when the net drag exceeds 120.
 */
package ru.pelvevex.app.ui.screens

import kotlin.jvm.internal.Ref

class DismissOnDragRelease(private val drag: Ref.FloatRef, private val onBack: () -> Unit) : () -> Unit {
    override fun invoke() {
                if (drag.element > 120f) onBack()
            }
}
