/*
 * When a message is picked, runs onBack first and then jumps to that message's id.
 */
package ru.pelvevex.app.ui.screens

private class MessageJumpHandler(
    private val onBack: () -> Unit,
    private val onJumpTo: (Int) -> Unit,
) : (Msg) -> Unit {
    override fun invoke(m: Msg) {
        onBack()
        onJumpTo(m.id)
    }
}
