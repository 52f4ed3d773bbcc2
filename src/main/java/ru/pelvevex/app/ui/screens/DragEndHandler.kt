/*
 * Drag-end callback that acts on the net drag: above 110 it goes back, below -110 it calls
 * nextAuthor, and in between it does nothing.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

class DragEndHandler(private val drag: Ref.FloatRef, private val onBack: () -> Unit, private val queue: List<String>, private val vid: MutableState<String?>, private val progress: MutableState<Float>) : () -> Unit {
    override fun invoke() {
            when {
                drag.element > 110f -> onBack()
                // Example: -150 takes this branch, while 50 matches neither branch.
                drag.element < -110f -> nextAuthor(queue, onBack, vid, progress)
            }
        }
}
