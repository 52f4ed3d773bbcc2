package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

/** Maps the ids of visible own messages with reactions to a hash of their reactions. */
class SeenReactionSignatures(
    private val listState: LazyListState,
    private val rowsDelegate: State<List<ChatRow>>,
) : () -> Map<Int, Int> {
    override fun invoke(): Map<Int, Int> {
        val rows = rowsDelegate.value
        // With 10 rows, item 0 is row 9 and item 9 is row 0. Stale indices outside the rows give
        // null and are skipped.
        val total = rows.size
        // The list is laid out in reverse, so item indices count from the end of the rows.
        return listState.layoutInfo.visibleItemsInfo
            .mapNotNull { rows.getOrNull(total - 1 - it.index) }
            .flatMap { it.msgs }
            .filter { it.mine && it.reactions.isNotEmpty() }
            .associate { it.id to it.reactions.hashCode() }
    }
}
