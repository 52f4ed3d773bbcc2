/*
 * Calls the pick callback with the fixed scope string "me" on each invocation.
 */
package ru.pelvevex.app.ui.screens

private class ClearScopeMeAction(private val onPick: (String) -> Unit) : () -> Unit {
    override fun invoke() {
        onPick("me")
    }
}
