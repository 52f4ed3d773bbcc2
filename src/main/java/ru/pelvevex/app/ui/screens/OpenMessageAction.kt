/*
 * Given a message, calls onBack first and then passes its id to onJumpTo.
 */
package ru.pelvevex.app.ui.screens

internal class OpenMessageAction(private val onBack: () -> Unit, private val onJumpTo: (Int) -> Unit) : (Msg) -> Unit {
    override fun invoke(m: Msg) { onBack(); onJumpTo(m.id) }
}
