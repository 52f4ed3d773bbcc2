/*
 * Removes the entry at cur from work after first clearing that entry's angle from rotations.
 */
package ru.pelvevex.app.ui.screens

import android.net.Uri
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

private class RemoveItemAction(
    private val work: SnapshotStateList<Pair<Uri, Boolean>>,
    private val cur: Int,
    private val rotations: SnapshotStateMap<Uri, Int>,
) : () -> Unit {
    override fun invoke() {
        work.getOrNull(cur)?.let { rotations.remove(it.first) }
        // Clamps the index into the list's range, so cur 5 with three entries removes index 2.
        work.removeAt(cur.coerceIn(0, work.size - 1))
    }
}
