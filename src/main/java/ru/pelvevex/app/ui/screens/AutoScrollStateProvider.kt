package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

/** Supplies the first visible index, whether a scroll is running and whether it is an automatic one. */
class AutoScrollStateProvider(
    private val listState: LazyListState,
    private val autoScrollingDelegate: MutableState<Boolean>,
) : () -> Triple<Int, Boolean, Boolean> {
    /**
     * The order is index, scroll running, automatic flag. FollowBottomCollector destructures the
     * triple in this order.
     */
    override fun invoke(): Triple<Int, Boolean, Boolean> {
        return Triple(listState.firstVisibleItemIndex, listState.isScrollInProgress, autoScrollingDelegate.value)
    }
}
