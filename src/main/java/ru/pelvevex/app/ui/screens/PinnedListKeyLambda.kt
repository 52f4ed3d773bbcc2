package ru.pelvevex.app.ui.screens

/**
 * Key selector that takes a Msg and returns its id field.
 */
internal object PinnedListKeyLambda : (Msg) -> Int {
    override fun invoke(msg: Msg) = msg.id
}
