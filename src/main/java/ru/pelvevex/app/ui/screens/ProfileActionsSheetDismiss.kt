/*
 * Forwards each invocation to onDismiss, and being private it is usable only within this file.
 */
package ru.pelvevex.app.ui.screens

private class ProfileActionsSheetDismiss(
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDismiss()
    }
}
