/*
 * Uses a group summary's chat id directly as its Long list key.
 */
package ru.pelvevex.app.ui.screens

import ru.pelvevex.app.data.auth.GroupSummaryDto

private object GroupSummaryKeySelector : (GroupSummaryDto) -> Long {
    override fun invoke(group: GroupSummaryDto) = group.chatId
}
