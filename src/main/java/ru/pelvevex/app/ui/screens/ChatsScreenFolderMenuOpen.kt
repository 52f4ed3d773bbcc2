/*
 * Callback that opens the folder menu by putting the payload folder into shared state.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.pelvevex.app.data.auth.FolderDto

internal class ChatsScreenFolderMenuOpen(private val payload: Any?, private val folderMenuDelegate: MutableState<FolderDto?>) : () -> Unit {
    override fun invoke() {
        // Throws if payload is null or not a FolderDto.
        folderMenuDelegate.value = payload as FolderDto
    }
}
