/*
 * Gives every group a null content type, since Nothing? admits no other value.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.GroupSummaryDto

internal object AddGroupsSheetNoContentType : (GroupSummaryDto) -> Nothing? {
    override fun invoke(group: GroupSummaryDto) = null
}
