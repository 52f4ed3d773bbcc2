/*
 * Jumps the month list to its last entry without animating.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import java.time.YearMonth

/** Скролл к последнему месяцу списка. */
private suspend fun scrollToLatestMonth(months: List<YearMonth>, listState: LazyListState) {
    // Skipped for an empty list, where lastIndex would be -1.
    if (months.isNotEmpty()) listState.scrollToItem(months.lastIndex)
}
