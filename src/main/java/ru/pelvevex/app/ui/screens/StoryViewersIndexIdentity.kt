/*
 * Returns an item index unchanged, so it can serve as a list item content type.
 */
package ru.pelvevex.app.ui.screens

internal object StoryViewersIndexIdentity : (Int) -> Int {
    override fun invoke(index: Int): Int = index
}
