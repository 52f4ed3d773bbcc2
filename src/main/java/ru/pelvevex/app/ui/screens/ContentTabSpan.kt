package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Per-tab grid item span (delegates to the tab's span selector with the current item). */
private class ContentTabSpan(private val span: LazyGridItemSpanScope.(Int, Msg) -> GridItemSpan, private val items: List<Msg>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The scope is passed as the receiver of the span lambda, and i must index items.
     */
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan = span(scope, i, items[i])
}
