/*
 * Stores the payload in the menu state; the payload must be a FolderDto, or the cast throws.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.pelvevex.app.data.auth.FolderDto

internal class FolderMenuAction(
    private val payload: Any,
    private val folderMenuState: MutableState<FolderDto?>,
) : Function0<Unit> {
    override fun invoke() {
        folderMenuState.value = payload as FolderDto
    }
}
