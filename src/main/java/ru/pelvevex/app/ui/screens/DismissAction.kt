/*
 * Wraps a callback as a function object that forwards each call to it.
 */
package ru.pelvevex.app.ui.screens

internal class DismissAction(
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDismiss()
    }
}
