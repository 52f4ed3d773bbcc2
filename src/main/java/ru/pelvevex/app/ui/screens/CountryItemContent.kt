/*
 * Renders one country row from a fixed list by index. The row is selected when its code equals
 * current, and a remembered CountryPickAction is its click.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ru.pelvevex.app.data.auth.CountryDto

/** Per-row content lambda for the country picker LazyColumn. */
internal class CountryItemContent(
    private val list: List<CountryDto>,
    private val current: String,
    private val onPick: (CountryDto) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val dto = list[index]
        // The secondary text is nameEn only when it is non-blank and differs from name, otherwise
        // null.
        GeoRow(
            dto.name,
            dto.nameEn.takeIf { it.isNotBlank() && it != dto.name },
            dto.code == current,
            remember(onPick, dto) { CountryPickAction(onPick, dto) },
        )
    }
}
