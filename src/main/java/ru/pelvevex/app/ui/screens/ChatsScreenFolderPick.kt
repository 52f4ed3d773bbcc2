/*
 * Handles a folder pick. A null folder or a null pending id does nothing; otherwise isGroupScope
 * decides whether the pending id moves as a group or as a chat into that folder's id.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.FolderDto

internal class ChatsScreenFolderPick(
    private val pend: Long?,
    private val isGroupScope: Boolean,
    private val vm: ChatsListViewModel,
) : (FolderDto?) -> Unit {
    override fun invoke(dto: FolderDto?) {
        if (dto == null) return
        pend?.let {
            if (isGroupScope) vm.moveGroup(it, dto.id) else vm.moveChat(it, dto.id)
        }
    }
}
