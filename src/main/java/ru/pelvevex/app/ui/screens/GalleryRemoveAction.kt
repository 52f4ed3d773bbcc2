/*
 * Callback that removes the first element equal to item from the observable selected list.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class GalleryRemoveAction(
    private val selected: SnapshotStateList<GalleryMedia>,
    private val item: GalleryMedia,
) : Function0<Unit> {
    override fun invoke() {
        selected.remove(item)
    }
}
