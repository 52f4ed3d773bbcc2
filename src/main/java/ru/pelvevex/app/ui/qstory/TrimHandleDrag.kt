/*
 * Reports the raw pixel steps of a drag to a callback and leaves any conversion or clamping to the
 * caller.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/** Tracks a trim-handle drag in the initial pass, reporting each horizontal step to [onDrag]. */
internal suspend fun AwaitPointerEventScope.trimHandleDrag(onDrag: (dx: Float) -> Unit) {
    while (true) {
        val press = awaitPointerEvent(PointerEventPass.Initial)
        if (press.changes.none { it.pressed }) continue
        press.changes.forEach { it.consume() }
        // The first change's x is the baseline, and each later step is the difference from the
        // previous event, so the steps add up to the total movement.
        var lastX = press.changes.first().position.x
        while (true) {
            val event = awaitPointerEvent(PointerEventPass.Initial)
            // An event with no changes, or a release, ends the drag, and the outer loop waits for
            // the next press.
            val change = event.changes.firstOrNull() ?: break
            change.consume()
            if (!change.pressed) break
            val dx = change.position.x - lastX
            lastX = change.position.x
            onDrag(dx)
        }
    }
}
