/*
 * Returns a group's chatId to serve as its identity key.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.GroupSummaryDto

internal object AddGroupsSheetKey : (GroupSummaryDto) -> Long {
    override fun invoke(group: GroupSummaryDto) = group.chatId
}
