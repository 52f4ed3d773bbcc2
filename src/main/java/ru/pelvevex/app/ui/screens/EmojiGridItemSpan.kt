/*
 * Adapts a span function that takes an emoji to the grid's index-based span callback: it looks up
 * the item by index and passes the span scope through unchanged.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class EmojiGridItemSpan(
    private val span: (LazyGridItemSpanScope, EmojiItem) -> GridItemSpan,
    private val items: List<EmojiItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan =
        span(scope, items[i])
}
