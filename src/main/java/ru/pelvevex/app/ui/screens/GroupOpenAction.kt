/*
 * Passes the group's chat id and title to the open callback when invoked.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.GroupSummaryDto

internal class GroupOpenAction(
    private val onOpenGroup: Function2<Long, String, Unit>,
    private val group: GroupSummaryDto,
) : Function0<Unit> {
    override fun invoke() {
        onOpenGroup.invoke(group.chatId, group.title)
    }
}
