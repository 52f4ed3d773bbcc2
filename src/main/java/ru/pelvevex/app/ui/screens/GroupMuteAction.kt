/*
 * Writes the given group into shared state as the mute target, for whatever observes that state.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.pelvevex.app.data.auth.GroupSummaryDto

internal class GroupMuteAction(
    private val group: GroupSummaryDto,
    private val muteGroupTarget: MutableState<GroupSummaryDto?>,
) : Function0<Unit> {
    override fun invoke() {
        muteGroupTarget.value = group
    }
}
