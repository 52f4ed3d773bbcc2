/*
 * Joins a found group by its alias and passes onOpenGroup along. A null alias is sent as an empty
 * string.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.FoundGroupDto

internal class FoundGroupJoinAction(
    private val vm: ChatsListViewModel,
    private val fg: FoundGroupDto,
    private val onOpenGroup: (Long, String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        vm.joinFoundGroup(fg.alias ?: "", onOpenGroup)
    }
}
