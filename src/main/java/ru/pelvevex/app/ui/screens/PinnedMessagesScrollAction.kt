/*
 * Turns a page change into a plain callback: each call launches a coroutine in scopeTabs that
 * animates the pager to page.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PinnedMessagesScrollAction(
  private val scopeTabs: CoroutineScope,
  private val pager: PagerState,
  private val page: Int,
) : () -> Unit {
  override fun invoke() {
    scopeTabs.launch { pinnedMessagesScrollToPage(pager, page) }
  }
}
