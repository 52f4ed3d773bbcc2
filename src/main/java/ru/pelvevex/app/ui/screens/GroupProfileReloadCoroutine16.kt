package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import ru.pelvevex.app.data.auth.AuthRepository

/**
 * Thin wrapper that only forwards to groupProfileScreenReload, so reload behaviour lives in one
 * place.
 */
internal suspend fun groupProfileReloadCoroutine16(
    repository: AuthRepository,
    chatId: Long,
    group: MutableState<GroupDetail?>,
    myRole: MutableState<String?>,
    members: SnapshotStateList<GroupMember>,
    loading: MutableState<Boolean>,
) = groupProfileScreenReload(repository, chatId, group, myRole, members, loading)
