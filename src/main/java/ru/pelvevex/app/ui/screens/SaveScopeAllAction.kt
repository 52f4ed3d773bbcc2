/*
 * Callable wrapper that forwards each invocation to the supplied onAll action.
 */
package ru.pelvevex.app.ui.screens

internal class SaveScopeAllAction(private val onAll: () -> Unit) : () -> Unit {
    override fun invoke() { onAll() }
}
