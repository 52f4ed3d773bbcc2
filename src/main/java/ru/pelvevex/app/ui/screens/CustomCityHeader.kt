/*
 * Draws a tappable header row in a lazy list that offers the typed query as a custom city. A
 * remembered CustomCityPickAction hands the query string to the callback on tap. The row shows a
 * primary-colored prompt built from the query, with a smaller muted note beneath it.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * "Add my city: [query]" header row that appears above the city list.
 * Tapping it hands the typed query to [onPickCustom].
 */
internal class CustomCityHeader(
    private val onPickCustom: (String) -> Unit,
    private val q: String,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Keyed on both the callback and the query, so each change to the typed text builds a new
        // action, and a tap delivers the text currently shown.
        val onClick = remember(onPickCustom, q) { CustomCityPickAction(onPickCustom, q) }
        // clickable is applied before padding, so the full-width padded area responds to taps.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The query fills the geo_add_my_city format string.
            Text(
                text = stringResource(
                    R.string.geo_add_my_city,
                    q,
                ),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // Its color comes from the app's own LocalPelvevexColors composition local rather than
            // the Material color scheme.
            Text(
                text = stringResource(
                    R.string.geo_city_not_searchable,
                ),
                color = LocalPelvevexColors.current.textMuted,
                fontSize = 12.sp,
            )
        }
    }
}
