/*
 * Wraps a back handler as a function object that forwards every call.
 */
package ru.pelvevex.app.ui.screens

class OnBackCallbackA(
    private val onBack: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onBack()
    }
}
