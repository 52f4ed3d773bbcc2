/*
 * Callable wrapper that forwards each invocation to the supplied onBack action.
 */
package ru.pelvevex.app.ui.screens

internal class WallBackAction(private val onBack: () -> Unit) : () -> Unit {
    override fun invoke() { onBack() }
}
