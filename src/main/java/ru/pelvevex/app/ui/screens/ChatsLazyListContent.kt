/*
 * Fills a lazy list with one item per visible chat, taking each item's key, content type and row
 * content from the same list by index.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import ru.pelvevex.app.data.auth.ChatSummaryDto

internal class ChatsLazyListContent(
    private val visibleChats: List<ChatSummaryDto>,
    private val rowOf: @Composable (ChatSummaryDto) -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyListScope: LazyListScope) {
        // All three lambdas index visibleChats with indexes below count, which is its size, so
        // they stay in range.
        lazyListScope.items(
            count = visibleChats.size,
            key = ItemKeyLookup(ChatItemKey, visibleChats),
            contentType = ItemContentTypeLookup(ChatsScreenItemsDefault, visibleChats),
            itemContent = { index -> ChatItemContent(visibleChats, rowOf)(this, index) },
        )
    }
}
