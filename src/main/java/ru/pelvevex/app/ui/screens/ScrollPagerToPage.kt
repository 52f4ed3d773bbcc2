/*
 * Animates the pager to page i, suspending until the animation finishes.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.pager.PagerState

private suspend fun PagerState.scrollPagerToPage(i: Int) {
    this@scrollPagerToPage.animateScrollToPage(i)
}
