/*
 * Wraps onDismiss so that invoking this object simply calls it.
 */
package ru.pelvevex.app.ui.screens

private class AvatarDismissAction(
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDismiss()
    }
}
