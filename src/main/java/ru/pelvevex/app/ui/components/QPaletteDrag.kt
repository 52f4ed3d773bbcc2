/*
 * Runs a pointer loop that reports drags as positions relative to the area. Each gesture starts at
 * the first pressed pointer and then follows the first change of each later event until release,
 * when onEnd runs. Events are read in the Initial pass and consumed.
 */
package ru.pelvevex.app.ui.components

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/** Drag to pick anywhere; positions are reported as fractions of the area's size. */
private suspend fun AwaitPointerEventScope.paletteDrag(
    onPos: (Float, Float) -> Unit,
    onEnd: () -> Unit
) {
    while (true) {
        val down = awaitPointerEvent(PointerEventPass.Initial)
        val ch = down.changes.firstOrNull { it.pressed } ?: continue
        ch.consume()
        // For example, x=50 in an area 200px wide gives 0.25. Values are not clamped, so they can
        // fall outside 0..1.
        onPos(ch.position.x / size.width, ch.position.y / size.height)
        while (true) {
            val e = awaitPointerEvent(PointerEventPass.Initial)
            // An event with no changes stops tracking without calling onEnd.
            val c = e.changes.firstOrNull() ?: break
            c.consume()
            if (!c.pressed) {
                onEnd()
                break
            }
            onPos(c.position.x / size.width, c.position.y / size.height)
        }
    }
}
