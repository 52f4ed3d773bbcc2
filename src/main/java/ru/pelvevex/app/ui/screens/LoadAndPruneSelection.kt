package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Once permission is granted, load the gallery off the main thread and
 * prune selections that are no longer listed. */
suspend fun CoroutineScope.loadAndPruneSelection(
    selected: SnapshotStateList<GalleryMedia>,
    access: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    context: Context,
    media: MutableState<List<GalleryMedia>>,
) {
    // Without access nothing loads; media and selection keep their previous values.
    if (access.value) {
        loading.value = true
        val items = withContext(Dispatchers.IO) { loadMediaAction(context) }
        media.value = items
        // Runs after media is replaced so the filter checks the new list; selections whose URI is
        // gone are dropped.
        selected.retainAll(stillListedFilter(media))
        loading.value = false
    }
}
