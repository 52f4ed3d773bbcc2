/*
 * Suspends while the pager animates back to page index zero.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.pager.PagerState

private suspend fun scrollPagerToFirstPage(pager: PagerState) {
    pager.animateScrollToPage(0)
}
