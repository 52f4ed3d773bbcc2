/*
 * Closes the picker, then calls onPick with null instead of an id.
 */
package ru.pelvevex.app.ui.screens

internal class MoveToFolderNoneAction(
    private val onDismiss: () -> Unit,
    private val onPick: (Long?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDismiss()
        onPick(null)
    }
}
