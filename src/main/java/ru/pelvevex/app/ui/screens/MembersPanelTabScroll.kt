/*
 * Click callback bound to one page index. Invoking it launches a coroutine on scopeTabs that
 * animates the pager to that page, so the caller does not have to suspend.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MembersPanelTabScroll(
    private val scopeTabs: CoroutineScope,
    private val pager: PagerState,
    private val i: Int,
) : () -> Unit {
    override fun invoke() {
        scopeTabs.launch { pager.animateScrollToPage(i) }
    }
}
