/*
 * Maps a list index to the content type of the group at that position; an index outside items
 * throws.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.GroupSummaryDto

internal class AddGroupsSheetContentTypeLookup(
    private val contentType: (GroupSummaryDto) -> Nothing?,
    private val items: List<GroupSummaryDto>
) : (Int) -> Nothing? {
    override fun invoke(i: Int) = contentType(items[i])
}
