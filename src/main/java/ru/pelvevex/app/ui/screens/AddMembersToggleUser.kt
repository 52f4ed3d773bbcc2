package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import ru.pelvevex.app.data.auth.UserDto

internal class AddMembersToggleUser(
  private val user: UserDto,
  private val existing: MutableState<Set<Long>>,
  private val selected: SnapshotStateList<UserDto>,
) : () -> Unit {
  /**
   * Each instance holds one user, so every row toggles its own user.
   */
  override fun invoke() {
    // Members already in the chat stay as they are; others are added or removed by id.
    if (user.id in existing.value) return
    selected.toggle(user)
  }
}
