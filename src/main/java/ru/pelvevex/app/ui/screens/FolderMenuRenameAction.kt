/*
 * Menu item handler that calls onDismiss before onRename, closing the menu first.
 */
package ru.pelvevex.app.ui.screens

internal class FolderMenuRenameAction(
    private val onDismiss: () -> Unit,
    private val onRename: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDismiss()
        onRename()
    }
}
