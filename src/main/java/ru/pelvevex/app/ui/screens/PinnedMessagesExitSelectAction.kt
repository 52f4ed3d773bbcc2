/*
 * Wraps pinnedMessagesExitSelect as a no-argument callback bound to the selection list and
 * select-mode state it was given.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PinnedMessagesExitSelectAction(
  private val selected: SnapshotStateList<Int>,
  private val selectModeDelegate: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    pinnedMessagesExitSelect(selected, selectModeDelegate)
  }
}
