/*
 * Turns a load-more request for key t into a coroutine in scope that runs loadMore with the shared
 * cache, loading map and loadContent; each call launches a new coroutine.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoadMoreLauncher(
    private val scope: CoroutineScope,
    private val t: String,
    private val cache: SnapshotStateMap<String, List<Msg>>,
    private val loading: SnapshotStateMap<String, Boolean>,
    private val loadContent: (String, Int, Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        scope.launch { loadMore(cache, loading, loadContent, t) }
    }
}
