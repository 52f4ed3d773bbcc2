/*
 * A file-private object whose invoke does nothing, for callbacks that need no action.
 */
package ru.pelvevex.app.ui.screens

private object ProfileActionsSheetNoop : () -> Unit {
    override fun invoke() {}
}
