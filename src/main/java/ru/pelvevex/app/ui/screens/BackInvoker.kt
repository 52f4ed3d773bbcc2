/*
 * Function object whose invoke just runs the given back callback.
 */
package ru.pelvevex.app.ui.screens

private class BackInvoker(private val onBack: () -> Unit) : () -> Unit {
    override fun invoke() { onBack() }
}
