/*
 * Builds a lazy row of thumbnail cells for a video trim bar, fetching each cell's frame only once
 * that cell is composed. Bitmaps are kept in a shared snapshot map keyed by cell index, so storing
 * a frame recomposes the cell and scrolling back reuses it. No frame is fetched until the ready
 * flag is true, and a shared mutex lets only one fetch at a time use the single retriever.
 */
package ru.pelvevex.app.ui.qstory

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Лента кадров: лениво догружаем только ВИДИМЫЕ ячейки. */
class StoryTrimBarItems(
    private val cellCount: Int,
    private val cache: SnapshotStateMap<Int, Bitmap>,
    private val ready: MutableState<Boolean>,
    private val cellPx: Float,
    private val pxPerMs: Float,
    private val total: Long,
    private val grabLock: Mutex,
    private val retriever: MediaMetadataRetriever,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyRow: LazyListScope) {
        lazyRow.items(cellCount) { i ->
            val bmp = cache[i]
            // Keyed on ready and index, so cells composed before ready turned true restart their
            // effect and load once it flips.
            LaunchedEffect(ready.value, i) {
                if (!ready.value || cache[i] != null) return@LaunchedEffect
                // The cell's centre is mapped to time: i=2, cellPx=40, pxPerMs=0.02 gives
                // 2.5*40/0.02 = 5000 ms, then clamped to [0, total].
                val timeMs = (((i + 0.5f) * cellPx / pxPerMs).toLong()).coerceIn(0L, total)
                val timeUs = timeMs * 1000L
                // Ретривер не потокобезопасен: кадры берём по одному
                val frame = grabLock.withLock {
                    // The IO dispatcher keeps the blocking fetch off the main thread while the
                    // lock stays held across it.
                    withContext(Dispatchers.IO) { grabFrame(retriever, timeUs) }
                }
                // A null frame leaves the cell empty; it is tried again only when the effect
                // restarts.
                if (frame != null) cache[i] = frame
            }
            Box(Modifier.width(CELL_W).fillMaxHeight()) {
                if (bmp != null) {
                    Image(
                        bitmap = bmp.asImageBitmap(),
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
        }
    }
}
