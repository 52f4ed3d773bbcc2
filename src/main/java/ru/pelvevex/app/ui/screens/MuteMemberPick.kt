/*
 * Callback bound to one option key k, which it passes to onPick when invoked.
 */
package ru.pelvevex.app.ui.screens

internal class MuteMemberPick(private val onPick: (String) -> Unit, private val k: String) : () -> Unit {
    override fun invoke() {
        onPick(k)
    }
}
