/*
 * Menu item handler that calls onDismiss before onDelete, closing the menu first.
 */
package ru.pelvevex.app.ui.screens

internal class FolderMenuDeleteAction(
    private val onDismiss: () -> Unit,
    private val onDelete: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDismiss()
        onDelete()
    }
}
