/*
 * Wraps a back callback in a function object that forwards each invocation unchanged.
 */
package ru.pelvevex.app.ui.screens

internal class ChatScreenBackAction1(private val onBack: () -> Unit) : () -> Unit {
    override fun invoke() {
        onBack()
    }
}
