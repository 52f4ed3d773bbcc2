/*
 * Key function that returns null for every emoji, so it supplies no explicit key.
 */
package ru.pelvevex.app.ui.screens

internal object EmojiGridDefaultKey : (EmojiItem) -> Any? {
    override fun invoke(it: EmojiItem): Any? = null
}
