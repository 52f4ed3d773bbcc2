package ru.pelvevex.app.ui.screens

/**
 * Screen callback that does nothing when invoked and returns Unit.
 */
private object ChatsScreenNoOp : () -> Unit {
    override fun invoke() = Unit
}
