package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import ru.pelvevex.app.data.auth.AuthRepository

/**
 * Same as the other reload wrappers: forwards every argument unchanged to
 * groupProfileScreenReload.
 */
internal suspend fun groupProfileReloadCoroutine15(
    repository: AuthRepository,
    chatId: Long,
    group: MutableState<GroupDetail?>,
    myRole: MutableState<String?>,
    members: SnapshotStateList<GroupMember>,
    loading: MutableState<Boolean>,
) = groupProfileScreenReload(repository, chatId, group, myRole, members, loading)
