/*
 * Animates the list to a fixed row and clamps the target first.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState

/** Анимированный прокрут к строке `target`. */
private class ScrollToIndex(
    private val listState: LazyListState,
    private val target: Int,
) {
    suspend operator fun invoke() {
        // A negative target, such as -1, becomes row 0.
        listState.animateScrollToItem(target.coerceAtLeast(0))
    }
}
