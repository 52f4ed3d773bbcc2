/*
 * Flips a folder's collapsed flag through the view model using its current value; the payload must
 * be a FolderDto.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.FolderDto

internal class FolderToggleAction(
    private val vm: ChatsListViewModel,
    private val payload: Any,
) : Function0<Unit> {
    override fun invoke() {
        vm.setFolderCollapsed((payload as FolderDto).id, !(payload as FolderDto).collapsed)
    }
}
