/*
 * Fills a lazy list with one month grid per entry of months; every grid shares the same active
 * days, today and day-pick callback.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import java.time.LocalDate
import java.time.YearMonth

/** Список месяцев календаря диалога. */
internal class MonthList(
    private val months: List<YearMonth>,
    private val active: Set<LocalDate>,
    private val today: LocalDate,
    private val onPickDay: (LocalDate) -> Unit,
) : (LazyListScope) -> Unit {
    override operator fun invoke(scope: LazyListScope) {
        scope.items(
            months.size,
            key = { months[it].toString() },
            itemContent = { MonthGrid(months[it], active, today, onPickDay) },
        )
    }
}
