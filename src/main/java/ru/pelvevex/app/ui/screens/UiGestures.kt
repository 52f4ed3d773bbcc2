/*
 * Lets the user drag content downward, sliding it and fading it as it moves, then calls onDismiss
 * if released past threshold pixels and otherwise snaps it back. One remembered offset feeds both
 * the graphics layer and the drag handler.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput

fun Modifier.swipeDownToDismiss(
    enabled: Boolean = true,
    threshold: Float = 240f,
    onDismiss: () -> Unit
): Modifier = composed {
    // When disabled, the modifier is returned unchanged, so no offset state or gesture handler is
    // added.
    if (!enabled) return@composed this
    var offsetY by remember { mutableStateOf(0f) }
    graphicsLayer {
        translationY = offsetY
        // For example, an offset of 700 gives alpha 0.5, and from 840 onward alpha stays at 0.4.
        alpha = (1f - offsetY / 1400f).coerceIn(0.4f, 1f)
    }.pointerInput(Unit) {
        // Each drag step is added to the offset, which is clamped at zero, so upward drags never
        // move the content above its resting position.
        detectVerticalDragGestures(
            onDragEnd = {
                if (offsetY > threshold) {
                    onDismiss()
                } else {
                    offsetY = 0f
                }
            },
            onDragCancel = { offsetY = 0f },
            onVerticalDrag = { _, dragAmount ->
                offsetY = (offsetY + dragAmount).coerceAtLeast(0f)
            }
        )
    }
}
