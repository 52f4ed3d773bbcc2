/*
 * Suspends while the pager animates to index one, the second page.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.pager.PagerState

private suspend fun scrollPagerToSecondPage(pager: PagerState) {
    pager.animateScrollToPage(1)
}
