/*
 * Suspends until the pager's animated scroll to page index i ends.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToPage(pager: PagerState, i: Int) { pager.animateScrollToPage(i) }
