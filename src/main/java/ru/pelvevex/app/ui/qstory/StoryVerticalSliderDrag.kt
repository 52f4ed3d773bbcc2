package ru.pelvevex.app.ui.qstory

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * Maps the pointer's [y] to a value passed to [onValue]: [min] at the bottom,
 * [max] at the top, linear in between.
 */
private fun AwaitPointerEventScope.valueAt(onValue: (Float) -> Unit, min: Float, max: Float, y: Float) {
    val h = size.height.toFloat()
    // y is clamped to the slider height and inverted. For example, h=200 and y=50 give t=0.75, so
    // min 0 and max 10 yield 7.5.
    val t = 1f - (y / h).coerceIn(0f, 1f)
    onValue(min + t * (max - min))
}

/**
 * Vertical drag sets the value from the pointer position directly, so the
 * thumb tracks the finger 1:1. Touches are consumed (won't reach the parent).
 */
internal suspend fun androidx.compose.ui.input.pointer.AwaitPointerEventScope.awaitVerticalSliderDrag(onValue: (Float) -> Unit, min: Float, max: Float) {
    while (true) {
        // The Initial pass lets this handler consume events before descendants see them.
        val down = awaitPointerEvent(PointerEventPass.Initial)
        // Events with no pressed pointer are ignored until a finger goes down.
        val change = down.changes.firstOrNull { it.pressed } ?: continue
        change.consume()
        valueAt(onValue, min, max, change.position.y)
        while (true) {
            val event = awaitPointerEvent(PointerEventPass.Initial)
            // The drag ends when the first pointer lifts. That release is consumed but does not
            // change the value.
            val ch = event.changes.firstOrNull() ?: break
            ch.consume()
            if (!ch.pressed) break
            valueAt(onValue, min, max, ch.position.y)
        }
    }
}
