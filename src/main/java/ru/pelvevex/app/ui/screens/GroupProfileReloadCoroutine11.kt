package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import ru.pelvevex.app.data.auth.AuthRepository

/**
 * Delegates directly to groupProfileScreenReload with the same state holders and adds no behaviour
 * of its own.
 */
internal suspend fun groupProfileReloadCoroutine11(
    repository: AuthRepository,
    chatId: Long,
    group: MutableState<GroupDetail?>,
    myRole: MutableState<String?>,
    members: SnapshotStateList<GroupMember>,
    loading: MutableState<Boolean>,
) = groupProfileScreenReload(repository, chatId, group, myRole, members, loading)
