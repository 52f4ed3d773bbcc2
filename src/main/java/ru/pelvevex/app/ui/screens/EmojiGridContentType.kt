/*
 * Maps a lazy grid index to its item's content type through the wrapped function.
 */
package ru.pelvevex.app.ui.screens

internal class EmojiGridContentType(
    private val contentType: (EmojiItem) -> Any?,
    private val items: List<EmojiItem>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
