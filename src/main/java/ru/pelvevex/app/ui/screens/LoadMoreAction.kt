/*
 * Wraps loadMore as a no-argument callback for one tab key t, running it in a new coroutine on
 * scope.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoadMoreAction(private val scope: CoroutineScope, private val t: String, private val cache: SnapshotStateMap<*, *>, private val tabLoading: SnapshotStateMap<*, *>, private val loadContent: (String, String?, List<ru.pelvevex.app.data.auth.MessageDto>?) -> Unit) : () -> Unit {
    /**
     * launch returns at once, so invoke never suspends, and the started coroutine is cancelled if
     * scope is.
     */
    override fun invoke() { scope.launch { loadMore(cache, tabLoading, loadContent, t) } }
}
