/*
 * Wraps onDone as a callback object that calls it once on each invocation.
 */
package ru.pelvevex.app.ui.screens

private class OnDoneAction(
    private val onDone: () -> Unit,
) : (() -> Unit) {
    override fun invoke() {
        onDone()
    }
}
