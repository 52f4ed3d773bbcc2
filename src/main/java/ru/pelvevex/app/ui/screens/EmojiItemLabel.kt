/*
 * Builds a label from the emoji character followed, with no space, by up to four of its keys.
 */
package ru.pelvevex.app.ui.screens

internal object EmojiItemLabel : Function1<EmojiItem, String> {
    override fun invoke(it: EmojiItem): String = it.char + it.keys.trim().split(Regex("\\s+")).take(4).joinToString(" ")
}
