/*
 * Renders one city row for a lazy list. It reads the city at the given index from shared list
 * state and marks it selected when its id equals currentCityId. A remembered pick action goes to
 * GeoRow as the click.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ru.pelvevex.app.data.auth.CityDto

/**
 * Per-row content lambda for the city picker LazyColumn.
 */
internal class CityItemContent(
    private val currentCityId: String,
    private val onPickCity: (CityDto) -> Unit,
    private val listState: MutableState<List<CityDto>>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Reading listState.value during composition ties the row to list replacements; index must
        // be below the current list size.
        val dto = listState.value[index]
        val selected = dto.id == currentCityId
        // Keyed on callback and city, so the same action is reused across recompositions.
        val click = remember(onPickCity, dto) { CityPickAction(onPickCity, dto) }
        GeoRow(
            dto.name,
            dto.region,
            selected,
            click,
        )
    }
}
