package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.pager.PagerState

/**
 * Suspends until the page animation ends, so it must be called from a coroutine.
 */
private suspend fun scrollToPage(pager: PagerState, page: Int) {
    pager.animateScrollToPage(page)
}
