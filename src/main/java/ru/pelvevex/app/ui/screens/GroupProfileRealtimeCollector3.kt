/*
 * Handles realtime group events for one chat. Events for any other chatId are ignored. A
 * group_removed event calls onLeft; every other event type runs groupProfileScreenReload with the
 * stored repository and state holders. Because emit suspends until the reload finishes, each event
 * is handled fully before the collector takes the next one.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.flow.FlowCollector
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.GroupDto
import ru.pelvevex.app.data.auth.MemberDto
import ru.pelvevex.app.data.auth.RealtimeGroup

internal class GroupProfileRealtimeCollector3(
    private val chatId: Long,
    private val onLeft: () -> Unit,
    private val repository: AuthRepository,
    private val groupState: MutableState<GroupDto?>,
    private val myRoleState: MutableState<String?>,
    private val membersState: SnapshotStateList<MemberDto>,
    private val loadingState: MutableState<Boolean>,
) : FlowCollector<RealtimeGroup> {
    override suspend fun emit(value: RealtimeGroup) {
        if (value.chatId != chatId) return
        // Only the exact type string group_removed takes this branch, and it starts no reload.
        if (value.type == "group_removed") {
            onLeft()
        } else {
            groupProfileScreenReload(repository, chatId, groupState, myRoleState, membersState, loadingState)
        }
    }
}
