/*
 * Wraps a reaction callback as a function object that forwards each emoji string unchanged.
 */
package ru.pelvevex.app.ui.screens

private class EmojiReaction(private val onReact: (String) -> Unit) :
    (String) -> Unit {
    override operator fun invoke(emoji: String) = onReact(emoji)
}
