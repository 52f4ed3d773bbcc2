/*
 * Callable that runs the dismiss callback, then the create-new callback, on each invocation.
 */
package ru.pelvevex.app.ui.screens

internal class MoveToFolderCreateAction(
    private val onDismiss: () -> Unit,
    private val onCreateNew: () -> Unit
) : () -> Unit {

    override fun invoke() {
        onDismiss()
        onCreateNew()
    }
}
