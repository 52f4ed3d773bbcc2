/*
 * Maps a list index to the content type the given function assigns that visible group.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.GroupSummaryDto

class VisibleGroupContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<GroupSummaryDto>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
