/*
 * Maps a list index to the key of the group at that position in items.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.GroupSummaryDto

internal class AddGroupsSheetKeyLookup(
    private val key: (GroupSummaryDto) -> Long,
    private val items: List<GroupSummaryDto>
) : (Int) -> Long {
    override fun invoke(i: Int) = key(items[i])
}
