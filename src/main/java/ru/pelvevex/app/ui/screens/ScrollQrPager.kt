/*
 * Animates qrPager to page i with the given spring spec, suspending until the animation ends or
 * the calling coroutine is cancelled, and the scope argument is unused.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.animation.core.SpringSpec
import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

private class ScrollQrPager(
    private val qrPager: PagerState,
    private val i: Int,
    private val bouncy: SpringSpec<Float>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        qrPager.animateScrollToPage(i, animationSpec = bouncy)
    }
}
