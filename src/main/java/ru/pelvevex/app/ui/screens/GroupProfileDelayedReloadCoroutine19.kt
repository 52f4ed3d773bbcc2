/*
 * Waits 400 milliseconds, then calls groupProfileScreenReload with every argument unchanged, so
 * the profile refreshes only after a short pause.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.delay
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.GroupDto
import ru.pelvevex.app.data.auth.MemberDto

internal suspend fun groupProfileDelayedReloadCoroutine19(
    repository: AuthRepository,
    chatId: Long,
    group: MutableState<GroupDto?>,
    myRole: MutableState<String?>,
    members: SnapshotStateList<MemberDto>,
    loading: MutableState<Boolean>,
) {
    // The delay is cancellable, so cancelling the calling coroutine during the pause skips the
    // reload.
    delay(400L)
    groupProfileScreenReload(repository, chatId, group, myRole, members, loading)
}
