/*
 * Counterpart of MoveToNextPage that asks moveMediaPreviewItem to move the entry at cur to cur -
 * 1, for example from 3 to 2, with cur taken as the last constructor argument.
 */
package ru.pelvevex.app.ui.screens

import android.net.Uri
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

private class MoveToPreviousPage(
    private val work: SnapshotStateList<Pair<Uri, Boolean>>,
    private val scope: CoroutineScope,
    private val pager: PagerState,
    private val cur: Int,
) : () -> Unit {
    override fun invoke() {
        moveMediaPreviewItem(work, scope, pager, cur, cur - 1)
    }
}
