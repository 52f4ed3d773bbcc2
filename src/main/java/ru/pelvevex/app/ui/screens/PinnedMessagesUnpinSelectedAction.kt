/*
 * A callback that calls onUnpin for every selected id, looping over a copy of the list, and then
 * leaves select mode through pinnedMessagesExitSelect.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PinnedMessagesUnpinSelectedAction(
  private val selected: SnapshotStateList<Int>,
  private val onUnpin: (Int) -> Unit,
  private val selectModeDelegate: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    for (it in selected.toList()) {
      onUnpin(it)
    }

    pinnedMessagesExitSelect(selected, selectModeDelegate)
  }
}
