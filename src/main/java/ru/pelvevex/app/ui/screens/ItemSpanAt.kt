/*
 * Adapts a per-story grid span function to the index-based form a lazy grid span callback takes,
 * passing the scope through unchanged.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import ru.pelvevex.app.data.auth.StoryDto

class ItemSpanAt(
    private val span: (LazyGridItemSpanScope, StoryDto) -> GridItemSpan,
    private val items: List<StoryDto>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int) = span(scope, items[index])
}
