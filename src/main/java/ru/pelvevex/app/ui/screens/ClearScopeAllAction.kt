/*
 * Calls the pick callback with the fixed scope string "all" on each invocation.
 */
package ru.pelvevex.app.ui.screens

private class ClearScopeAllAction(private val onPick: (String) -> Unit) : () -> Unit {
    override fun invoke() {
        onPick("all")
    }
}
