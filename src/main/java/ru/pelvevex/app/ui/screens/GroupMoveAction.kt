/*
 * Writes the given group into shared state as the one to move, for whatever observes that state.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.pelvevex.app.data.auth.GroupSummaryDto

internal class GroupMoveAction(
    private val group: GroupSummaryDto,
    private val groupToMove: MutableState<GroupSummaryDto?>,
) : Function0<Unit> {
    override fun invoke() {
        groupToMove.value = group
    }
}
