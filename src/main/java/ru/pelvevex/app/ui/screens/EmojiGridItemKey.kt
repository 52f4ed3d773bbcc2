/*
 * Maps a lazy grid index to its item's key through the wrapped function.
 */
package ru.pelvevex.app.ui.screens

internal class EmojiGridItemKey(
    private val key: (EmojiItem) -> Any?,
    private val items: List<EmojiItem>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
