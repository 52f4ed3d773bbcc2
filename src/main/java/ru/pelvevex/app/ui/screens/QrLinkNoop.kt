/*
 * A file-private callback object, and invoking it has no effect.
 */
package ru.pelvevex.app.ui.screens

private object QrLinkNoop : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
