/*
 * Menu item handler that closes the menu through onDismiss first, then runs onAddDialogs.
 */
package ru.pelvevex.app.ui.screens

internal class FolderMenuAddDialogsAction(
    private val onDismiss: () -> Unit,
    private val onAddDialogs: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDismiss()
        onAddDialogs()
    }
}
