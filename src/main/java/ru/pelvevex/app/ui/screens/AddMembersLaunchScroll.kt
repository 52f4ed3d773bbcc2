/*
 * Callback that starts an animated pager scroll to one fixed page. The scroll is a suspending
 * call, so each invocation launches it in the given coroutine scope.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class AddMembersLaunchScroll(
  private val scope: CoroutineScope,
  private val pager: PagerState,
  private val page: Int,
) : () -> Unit {
  override fun invoke() {
    scope.launch { pager.animateScrollToPage(page) }
  }
}
