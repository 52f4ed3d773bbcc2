/*
 * Toggles a group's chatId in selected, relying on on as captured at construction rather than
 * checking the list again.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList
import ru.pelvevex.app.data.auth.GroupSummaryDto

internal class AddGroupsSheetToggle(
    private val on: Boolean,
    private val selected: SnapshotStateList<Long>,
    private val group: GroupSummaryDto
) : () -> Unit {
    override fun invoke() {
        if (on) selected.remove(group.chatId) else selected.add(group.chatId)
    }
}
