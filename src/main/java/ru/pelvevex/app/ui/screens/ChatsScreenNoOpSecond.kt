package ru.pelvevex.app.ui.screens

/**
 * Second screen callback that also does nothing and returns Unit.
 */
private object ChatsScreenNoOpSecond : () -> Unit {
    override fun invoke() = Unit
}
