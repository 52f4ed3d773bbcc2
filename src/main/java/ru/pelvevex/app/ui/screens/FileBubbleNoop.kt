/*
 * Supplies a no-argument callback that does nothing when invoked.
 */
package ru.pelvevex.app.ui.screens

private object FileBubbleNoop : () -> Unit {
    override operator fun invoke() {}
}
