/*
 * Adapts a per-story content-type function to an index lookup over the given story list.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.StoryDto

class ItemContentTypeAt(
    private val contentType: (StoryDto) -> Any?,
    private val items: List<StoryDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
