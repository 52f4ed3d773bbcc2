/*
 * Callable wrapper that forwards each invocation straight to onDismiss.
 */
package ru.pelvevex.app.ui.screens

private class BottomSheetDismissAction(
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDismiss()
    }
}
