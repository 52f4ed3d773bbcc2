/*
 * Forwards a reaction emoji string unchanged to the wrapped reaction callback.
 */
package ru.pelvevex.app.ui.screens

internal class AlbumRowReact(
    private val onReact: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(emoji: String) {
        onReact(emoji)
    }
}
