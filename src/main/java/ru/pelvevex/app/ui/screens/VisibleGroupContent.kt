/*
 * Draws the visible group at index i through the supplied gRow composable, then a divider;
 * lazyItemScope goes unused and i must index items.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.material3.Divider

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.pelvevex.app.data.auth.GroupSummaryDto

class VisibleGroupContent(
    private val items: List<GroupSummaryDto>,
    private val gRow: @Composable (GroupSummaryDto) -> Unit,
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        i: Int,
    ) {
        val g = items[i]
        gRow(g)
        Divider()
    }
}
