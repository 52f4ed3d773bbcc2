/*
 * Suspends while groupProfileScreenReload runs and returns its result, passing every argument
 * unchanged. It adds no delay, error handling or filtering of its own, unlike the delayed reload
 * variant.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.GroupDto
import ru.pelvevex.app.data.auth.MemberDto

internal suspend fun groupProfileReloadCoroutine11(
    repository: AuthRepository,
    chatId: Long,
    group: MutableState<GroupDto?>,
    myRole: MutableState<String?>,
    members: SnapshotStateList<MemberDto>,
    loading: MutableState<Boolean>,
) = groupProfileScreenReload(repository, chatId, group, myRole, members, loading)
