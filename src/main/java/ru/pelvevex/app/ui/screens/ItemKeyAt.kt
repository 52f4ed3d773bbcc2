/*
 * Turns a per-story key function into an index-based one by reading items at that index.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.StoryDto

class ItemKeyAt(
    private val key: (StoryDto) -> Any,
    private val items: List<StoryDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
