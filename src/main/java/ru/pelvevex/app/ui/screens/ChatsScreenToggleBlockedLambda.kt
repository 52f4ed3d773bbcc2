/*
 * Toggles whether the chat's id is in the observable blockedIds list.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList
import ru.pelvevex.app.data.auth.ChatSummaryDto

internal class ChatsScreenToggleBlockedLambda(
    private val blockedIds: SnapshotStateList<Long>,
    private val c: ChatSummaryDto,
) : () -> Unit {
    override fun invoke() {
        // remove returns false when chatId is absent, and only then is it added; a present id is
        // removed.
        if (!blockedIds.remove(c.chatId)) blockedIds.add(c.chatId)
    }
}
