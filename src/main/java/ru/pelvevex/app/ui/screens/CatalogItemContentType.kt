/*
 * Maps a list index to the content type the given function assigns that found group.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.FoundGroupDto

class FoundItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<FoundGroupDto>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
