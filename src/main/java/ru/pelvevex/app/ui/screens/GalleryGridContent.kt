/*
 * Fills a lazy grid with a camera tile, then with each section's optional full-width header and
 * its media cells. Tapping a cell passes that item, the video, photo and total limits and the
 * limit states to toggleGalleryItem.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class GalleryGridContent(
    private val sections: List<Pair<String, List<GalleryMedia>>>,
    private val onCamera: () -> Unit,
    private val selected: SnapshotStateList<GalleryMedia>,
    private val maxVideos: Int?,
    private val maxPhotos: Int?,
    private val ctx: Context,
    private val context: Context,
    private val maxSelect: Int,
    private val limitText: MutableState<String>,
    private val limitHit: MutableState<Boolean>,
) : Function1<LazyGridScope, Unit> {
    override fun invoke(gridScope: LazyGridScope) {
        // The camera tile always holds grid position 0, which is why GalleryDateLabelFormatter
        // starts from index - 1.
        gridScope.item(
            key = "__camera__",
            content = cameraTileItem(onCamera),
        )
        sections.forEach { (bucket, items) ->
            if (bucket.isNotBlank()) {
                // Blank bucket names get no header, and header keys are built from the bucket
                // name, so grid keys stay unique only while bucket names differ.
                gridScope.item(
                    key = "h_$bucket",
                    span = { GridItemSpan(maxLineSpan) },
                    content = {
                        HeaderItem(bucket)
                    }
                )
            }
            // Cell keys come from galleryKeySelector when it is set, and otherwise the grid keys
            // cells by position; the badge number is the item's 1-based place in selected, or 0
            // when it is not selected.
            gridScope.items(
                count = items.size,
                key = galleryKeySelector?.let { selector -> GalleryIndexedKey(selector, items) },
                span = null,
                contentType = GalleryIndexedContentType(GalleryNullContentType, items),
                itemContent = { index ->
                    val m = items[index]
                    val idx = selected.indexOfFirst { it.uri == m.uri }
                    GalleryCell(
                        item = m,
                        index = idx + 1,
                        onClick = {
                            toggleGalleryItem(selected, maxVideos, maxPhotos, ctx, context, maxSelect, limitText, limitHit, m)
                        }
                    )
                }
            )
        }
    }
}
