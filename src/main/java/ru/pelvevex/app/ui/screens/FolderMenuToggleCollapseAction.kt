/*
 * Menu item handler that calls onDismiss first, then onToggleCollapse, in that fixed order.
 */
package ru.pelvevex.app.ui.screens

internal class FolderMenuToggleCollapseAction(
    private val onDismiss: () -> Unit,
    private val onToggleCollapse: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDismiss()
        onToggleCollapse()
    }
}
