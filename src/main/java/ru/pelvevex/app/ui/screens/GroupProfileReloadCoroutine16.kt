/*
 * Has the same body as the other immediate reload helpers: one call to groupProfileScreenReload
 * with all arguments passed through. Its result is returned directly, with no delay or checks
 * added.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.GroupDto
import ru.pelvevex.app.data.auth.MemberDto

internal suspend fun groupProfileReloadCoroutine16(
    repository: AuthRepository,
    chatId: Long,
    group: MutableState<GroupDto?>,
    myRole: MutableState<String?>,
    members: SnapshotStateList<MemberDto>,
    loading: MutableState<Boolean>,
) = groupProfileScreenReload(repository, chatId, group, myRole, members, loading)
