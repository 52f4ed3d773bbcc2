/*
 * Renders a horizontally scrolling row of filter chips for country, city and optional gender, plus
 * a funnel icon that shows how many of those criteria are set. The chips never change the filter
 * themselves: each one reports a copied PeopleFilter through onChange, so the caller owns the
 * state, and rememberPeopleFilter gives a state that survives saved-instance restore. Country and
 * city are chosen on picker screens selected by a local picker string, while gender cycles in
 * place on each tap. Clearing or re-picking a country always clears the city too, so a city is
 * never kept without the country it was picked under.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * Kompaktan filter čip u obliku zaobljenog pravougaonika, sa ✕ za reset kad je popunjen.
 * Označen filter dobija brendirani gradijent.
 */
@Composable
private fun FilterChip(
    text: String,
    active: Boolean,
    onClick: () -> Unit,
    onClear: (() -> Unit)?,
) {
    val shape = RoundedCornerShape(11.dp)
    val colors = LocalPelvevexColors.current
    // The end padding shrinks to 6.dp when a clear icon is shown, because the spacer and icon
    // already fill that edge.
    Row(
        Modifier
            .clip(shape)
            .then(
                if (active) Modifier.background(colors.brandGradient)
                else Modifier.border(1.dp, colors.border, shape),
            )
            .clickable(onClick = onClick)
            .padding(
                start = 12.dp,
                end = if (onClear != null) 6.dp else 12.dp,
                top = 7.dp,
                bottom = 7.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Long country or city names are capped at 140.dp and cut with an ellipsis, so one chip
        // cannot push the others far out of the scroll row.
        Text(
            text,
            color = if (active) colors.onBrand else colors.textSecondary,
            fontSize = 13.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.widthIn(max = 140.dp),
        )
        if (onClear != null) {
            Spacer(Modifier.width(4.dp))
            // The icon has its own clickable, so tapping the ✕ runs onClear rather than the chip's
            // onClick. Its onBrand tint matches the active gradient, and every caller passes
            // onClear only while its chip is active.
            Icon(
                painterResource(R.drawable.ic_close),
                contentDescription = stringResource(R.string.filter_reset),
                tint = colors.onBrand,
                modifier = Modifier
                    .size(14.dp)
                    .clickable(onClick = onClear),
            )
        }
    }
}

/** Filter ikonica: sivkasta kad je filter prazan i panel zatvoren,
 *  primarna boja kad je filter aktivan ili panel otvoren, uz broj
 *  postavljenih kriterijuma kad je filter aktivan. */
@Composable
fun FilterFunnelIcon(
    filter: PeopleFilter,
    expanded: Boolean,
    modifier: Modifier = Modifier,
    onToggle: () -> Unit,
) {
    val colors = LocalPelvevexColors.current
    // The highlight follows PeopleFilter.isEmpty, while the number comes from counting non-null
    // fields below.
    val active = !filter.isEmpty
    // Only countryCode, cityId and gender are counted, not the display names; for example a filter
    // with a country and gender "female" shows 2.
    val filterCount = listOfNotNull(filter.countryCode, filter.cityId, filter.gender).size
    Row(
        modifier
            .clip(RoundedCornerShape(9.dp))
            .clickable(onClick = onToggle)
            .padding(horizontal = 5.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is tinted primary both when the filter is active and while the panel is open,
        // so it also marks an open panel on an empty filter.
        Icon(
            painterResource(R.drawable.ic_filter),
            contentDescription = stringResource(R.string.filter_funnel),
            tint = if (active || expanded) MaterialTheme.colorScheme.primary
            else colors.textSecondary,
            modifier = Modifier.size(19.dp),
        )
        if (active) {
            Spacer(Modifier.width(3.dp))
            Text(
                filterCount.toString(),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** Horizontalna traka sa kompaktnim filter čipovima (Country · City · Gender).
 *  City picker se otvara tek kad je država odabrana. */
@Composable
fun PeopleFilterBar(
    filter: PeopleFilter,
    onChange: (PeopleFilter) -> Unit,
    modifier: Modifier = Modifier,
    showGender: Boolean = true,
) {
    // Null means no picker is shown. The value is kept with remember, not rememberSaveable, so an
    // open picker is not restored after the state is recreated.
    var picker by remember { mutableStateOf<String?>(null) } // "country" | "city"

    Row(
        modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // ── Country ──
        FilterChip(
            text = filter.countryName ?: stringResource(R.string.geo_country),
            active = filter.countryCode != null,
            onClick = { picker = "country" },
            onClear = if (filter.countryCode != null) {
                { onChange(filter.copy(countryCode = null, countryName = null, cityId = null, cityName = null)) }
            } else null,
        )
        // ── City (bez države otvara izbor države) ──
        FilterChip(
            text = filter.cityName ?: stringResource(R.string.geo_city),
            active = filter.cityId != null,
            onClick = { if (filter.countryCode != null) picker = "city" else picker = "country" },
            onClear = if (filter.cityId != null) {
                { onChange(filter.copy(cityId = null, cityName = null)) }
            } else null,
        )
        // ── Gender (samo kad je showGender) ──
        if (showGender) {
            // Any gender value other than "male" or "female" falls back to the generic field
            // label.
            val genderText = when (filter.gender) {
                "male" -> stringResource(R.string.gender_male_plural)
                "female" -> stringResource(R.string.gender_female_plural)
                else -> stringResource(R.string.field_gender)
            }
            FilterChip(
                text = genderText,
                active = filter.gender != null,
                onClick = {
                    val next = when (filter.gender) {
                        // Each tap advances null → "male" → "female" → null. Any other stored
                        // value also goes to null, so the cycle never gets stuck.
                        null -> "male"
                        "male" -> "female"
                        else -> null
                    }
                    onChange(filter.copy(gender = next))
                },
                onClear = if (filter.gender != null) {
                    { onChange(filter.copy(gender = null)) }
                } else null,
            )
        }
        // The reset link is shown only while some criterion is set, and it replaces the whole
        // filter with a default PeopleFilter().
        if (!filter.isEmpty) {
            Text(
                stringResource(R.string.qs_reset),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .clickable { onChange(PeopleFilter()) }
                    .padding(horizontal = 6.dp, vertical = 8.dp),
            )
        }
    }

    // Pickeri
    when (picker) {
        "country" -> CountryPickerScreen(
            filter.countryCode,
            { c ->
                picker = null
                // Picking a country, even the same one again, clears cityId and cityName. A null
                // choice clears both the country and the city.
                onChange(filter.copy(countryCode = c?.code, countryName = c?.name, cityId = null, cityName = null))
            },
            { picker = null },
        )
        "city" -> CityPickerScreen(
            filter.countryCode ?: "",
            filter.cityId,
            null,
            { ci ->
                picker = null
                // The city picker is opened only from the city chip while countryCode is set;
                // otherwise that chip opens the country picker. Both of the trailing callbacks
                // below just close the picker.
                onChange(filter.copy(cityId = ci?.id, cityName = ci?.name))
            },
            { picker = null },
            { picker = null },
        )
    }
}

/** Helperi za remember filter state sa rememberSaveable. */
@Composable
fun rememberPeopleFilter(): MutableState<PeopleFilter> {
    // Each field is stored as its own saveable String? state, so the filter can be saved and
    // restored without PeopleFilter itself being saveable.
    val countryCode = rememberSaveable { mutableStateOf<String?>(null) }
    val countryName = rememberSaveable { mutableStateOf<String?>(null) }
    val cityId = rememberSaveable { mutableStateOf<String?>(null) }
    val cityName = rememberSaveable { mutableStateOf<String?>(null) }
    val gender = rememberSaveable { mutableStateOf<String?>(null) }
    // The wrapper object is created once; its getter builds a fresh PeopleFilter from the five
    // states on each read, so composables reading value recompose when any of those fields
    // changes.
    return remember {
        object : MutableState<PeopleFilter> {
            override var value: PeopleFilter
                get() = PeopleFilter(countryCode.value, countryName.value, cityId.value, cityName.value, gender.value)
                set(v) {
                    // The setter writes the five fields one at a time, each field being replaced
                    // by the new filter's value, including null.
                    countryCode.value = v.countryCode
                    countryName.value = v.countryName
                    cityId.value = v.cityId
                    cityName.value = v.cityName
                    gender.value = v.gender
                }
            override fun component1() = value
            /**
             * component2 lets callers destructure the state as (filter, setFilter), with setFilter
             * going through the same five-field setter.
             */
            override fun component2(): (PeopleFilter) -> Unit = { value = it }
        }
    }
}
