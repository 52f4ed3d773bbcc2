/*
 * Callable bound to one folder: each invocation dismisses first, then passes that folder's id to
 * the pick callback.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.FolderDto

internal class MoveToFolderPickAction(
    private val onDismiss: () -> Unit,
    private val onPick: (Long?) -> Unit,
    private val folder: FolderDto
) : () -> Unit {

    override fun invoke() {
        onDismiss()
        onPick(folder.id)
    }
}
