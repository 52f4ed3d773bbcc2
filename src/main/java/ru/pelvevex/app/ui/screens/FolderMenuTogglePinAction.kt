/*
 * Menu item handler that calls onDismiss before onTogglePin, closing the menu first.
 */
package ru.pelvevex.app.ui.screens

internal class FolderMenuTogglePinAction(
    private val onDismiss: () -> Unit,
    private val onTogglePin: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDismiss()
        onTogglePin()
    }
}
