/*
 * Opens a pointer-event scope for the trim bar and passes all of its input to trackTrimDrag, which
 * loops for as long as the scope lives.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.trackTrimBar(
    video: StoryMediaObject,
    pxPerMs: Float,
    total: Long,
    listState: LazyListState,
    cellPx: Float,
    trackPx: Float,
) {
    awaitPointerEventScope {
        trackTrimDrag(video, pxPerMs, total, listState, cellPx, trackPx)
    }
}
