/*
 * Toggles pinning: a group whose pinned flag is true is sent pinGroup(chatId, false), and the
 * reverse.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.GroupSummaryDto

internal class GroupPinAction(
    private val vm: ChatsListViewModel,
    private val group: GroupSummaryDto,
) : Function0<Unit> {
    override fun invoke() {
        vm.pinGroup(group.chatId, !group.pinned)
    }
}
