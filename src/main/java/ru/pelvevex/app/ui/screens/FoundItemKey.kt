/*
 * Maps a list index to the key function's result for that catalog group.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.GroupCatalogDto

class CatalogItemKey(
    private val key: (Any) -> Any,
    private val items: List<GroupCatalogDto>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
