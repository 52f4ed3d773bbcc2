/*
 * Returns an item index unchanged, so it can serve as a list item key.
 */
package ru.pelvevex.app.ui.screens

internal object StoryViewersKeyIdentity : (Int) -> Int {
    override fun invoke(index: Int): Int = index
}
