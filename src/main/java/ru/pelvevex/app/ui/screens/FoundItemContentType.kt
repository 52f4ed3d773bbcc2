/*
 * Maps a list index to the content type the given function assigns that catalog group.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.GroupCatalogDto

class CatalogItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<GroupCatalogDto>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
