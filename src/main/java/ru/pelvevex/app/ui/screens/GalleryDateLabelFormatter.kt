/*
 * Maps a lazy-grid position to a date label by skipping the camera cell and section headers to
 * find the item's index in the flat media list, then formatting that item's capture time.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState

internal class GalleryDateLabelFormatter(
    private val sections: List<Pair<String, List<GalleryMedia>>>,
    private val media: MutableState<List<GalleryMedia>>,
    private val context: Context,
) : Function1<Int, String> {
    override fun invoke(index: Int): String {
        val source = currentMedia(media)
        // Offset by the camera cell and the headers (non-blank bucket names) of sections up to the index.
        var rest = index - 1
        var offset = 0
        for ((name, items) in sections) {
            if (name.isNotBlank()) rest--
            if (rest < items.size) break
            rest -= items.size
            offset += items.size
        }
        // For sections A (3 items) and unnamed (2 items), grid index 5 ends with rest 0 and offset
        // 3, so it gives flat index 3.
        val actualIndex = (offset + rest.coerceAtLeast(0)).coerceIn(0, (source.size - 1).coerceAtLeast(0))
        return source.getOrNull(actualIndex)?.let { fmtMediaDate(context, it.takenAtSec) }.orEmpty()
    }
}
