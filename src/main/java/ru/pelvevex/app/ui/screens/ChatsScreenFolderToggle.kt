/*
 * Callback that flips a folder's collapsed flag through the view model.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.FolderDto

internal class ChatsScreenFolderToggle(private val vm: ChatsListViewModel, private val payload: Any?) : () -> Unit {
    override fun invoke() {
        // Sends the opposite of the current flag, so a collapsed folder expands.
        vm.setFolderCollapsed((payload as FolderDto).id, !(payload as FolderDto).collapsed)
    }
}
