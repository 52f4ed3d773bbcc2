/*
 * Moves a fixed-length trim window along a video timeline while the pointer drags it, and scrolls
 * the timeline list so the window stays in view. A press starts an inner loop that turns each
 * horizontal pixel step into milliseconds and writes the new start and end back to the media
 * object. It then compares the window's pixel span with the list's scroll position. Every press
 * and move is consumed in the initial pass.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

internal suspend fun AwaitPointerEventScope.trackTrimDrag(
    video: StoryMediaObject, pxPerMs: Float, total: Long,
    listState: LazyListState, cellPx: Float, trackPx: Float,
) {
    while (true) {
        // Listens in the initial pass so the press is seen and consumed before the main pass.
        val pressEvent = awaitPointerEvent(PointerEventPass.Initial)
        if (pressEvent.changes.none { it.pressed }) continue
        pressEvent.changes.forEach { it.consume() }
        var lastX = pressEvent.changes.first().position.x
        while (true) {
            val event = awaitPointerEvent(PointerEventPass.Initial)
            // An event with no changes, or a release, ends this drag, and the outer loop waits for
            // the next press.
            val change = event.changes.firstOrNull() ?: break
            change.consume()
            if (!change.pressed) break
            val dx = change.position.x - lastX
            lastX = change.position.x
            val width = video.trimEndMs - video.trimStartMs
            // The pixel step is divided by pxPerMs and truncated, so with pxPerMs 0.1 a 5px move
            // shifts the window by 50 ms. The clamp keeps the whole window inside 0 to total.
            val start = (video.trimStartMs + (dx / pxPerMs).toLong()).coerceIn(0L, total - width)
            video.trimStartMs = start
            video.trimEndMs = start + width
            // The scroll position is in pixels and treats every item as cellPx wide, so index 3
            // with cellPx 100 and offset 40 gives 340.
            val startOffset = listState.firstVisibleItemIndex * cellPx + listState.firstVisibleItemScrollOffset
            val startPx = start * pxPerMs - startOffset
            val endPx = (start + width) * pxPerMs - startOffset
            // Scrolls the list so the dragged window stays inside the visible track.
            val edgeDelta = when {
                // A negative start scrolls back by exactly the overshoot, and an end past trackPx
                // scrolls forward by the excess.
                startPx < 0f -> startPx
                endPx > trackPx -> endPx - trackPx
                else -> 0f
            }
            if (edgeDelta != 0f) listState.dispatchRawDelta(edgeDelta)
        }
    }
}
