package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList
import ru.pelvevex.app.data.auth.UserDto

/**
 * Adds [u] to a member selection, or removes it when a user with the same id is already there,
 * so the selection never holds one user twice.
 */
internal fun SnapshotStateList<UserDto>.toggle(u: UserDto) {
    val i = indexOfFirst { it.id == u.id }
    if (i >= 0) removeAt(i) else add(u)
}
