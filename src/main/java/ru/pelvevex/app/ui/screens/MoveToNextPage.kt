/*
 * Asks moveMediaPreviewItem to move the entry at cur to cur + 1, passing the list, scope and pager
 * along, so cur 2 targets index 3.
 */
package ru.pelvevex.app.ui.screens

import android.net.Uri
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

private class MoveToNextPage(
    private val cur: Int,
    private val work: SnapshotStateList<Pair<Uri, Boolean>>,
    private val scope: CoroutineScope,
    private val pager: PagerState,
) : () -> Unit {
    override fun invoke() {
        moveMediaPreviewItem(work, scope, pager, cur, cur + 1)
    }
}
