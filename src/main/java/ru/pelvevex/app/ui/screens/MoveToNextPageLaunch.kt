/*
 * Starts a coroutine in scope that animates pager to page i, so the plain, non-suspending invoke
 * can trigger the suspending scroll.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class LaunchScrollToPage(
    private val scope: CoroutineScope,
    private val pager: PagerState,
    private val i: Int,
) : () -> Unit {
    override fun invoke() {
        scope.launch { pager.animateScrollToPage(i) }
    }
}
