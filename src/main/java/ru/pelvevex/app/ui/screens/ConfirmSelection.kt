package ru.pelvevex.app.ui.screens

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Passes the selection to [onNext] as (uri, isVideo) pairs.
 */
@Composable
internal fun ConfirmSelection(
    selected: SnapshotStateList<GalleryMedia>,
    onNext: (List<Pair<Uri, Boolean>>) -> Unit,
): () -> Unit = {
        onNext(selected.map { it.uri to it.isVideo })
    }
