package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

class ScrollToRowAnimator(
    private val listState: LazyListState,
    private val rowIndex: Int,
    private val rowsDelegate: State<List<ChatRow>>,
) {
    /** Scrolls the reversed list to the item showing the given row. */
    suspend fun run() {
        // With 5 rows, row 1 maps to item 3. A rowIndex past the end clamps to item 0.
        val target = (rowsDelegate.value.size - 1 - rowIndex).coerceAtLeast(0)
        listState.animateScrollToItem(target)
    }
}
