package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.pager.PagerState

/** Плавный переход на вкладку с номером page. */
internal suspend fun pinnedMessagesScrollToPage(pager: PagerState, page: Int) {
  // Suspends until the animation ends; cancelling the caller stops the scroll.
  pager.animateScrollToPage(page)
}
