/*
 * Click handler that asks the view model to join the catalog group's chat id, and hands on
 * onOpenGroup as its join callback.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.GroupCatalogDto

internal class CatalogGroupJoinAction(
    private val vm: ChatsListViewModel,
    private val cg: GroupCatalogDto,
    private val onOpenGroup: (Long, String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        vm.joinCatalogGroup(chatId = cg.chatId, onJoined = onOpenGroup)
    }
}
