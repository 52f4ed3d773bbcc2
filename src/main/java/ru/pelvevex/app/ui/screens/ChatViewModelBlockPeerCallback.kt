/*
 * Callback object whose invocation does nothing and returns Unit.
 */
package ru.pelvevex.app.ui.screens

internal object ChatViewModelBlockPeerCallback : () -> Unit {
    // No-op callback
    override fun invoke() {}
}
