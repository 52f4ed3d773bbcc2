/*
 * Wraps an animated pager scroll to a fixed page as a suspend lambda.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.pager.PagerState

private class ScrollToPageAction(private val pager: PagerState, private val index: Int) : suspend () -> Unit {

    override suspend operator fun invoke() {
        pager.animateScrollToPage(index)
    }

}
