package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import ru.pelvevex.app.data.auth.UserDto

private class AddMembersToggleUser(
  private val user: UserDto,
  private val existing: MutableState<List<UserDto>>,
  private val selected: SnapshotStateList<UserDto>,
) : () -> Unit {
  /**
   * Each instance holds one user, so every row toggles its own user.
   */
  override fun invoke() = addMembersToggle(existing, selected, user)
}
