/*
 * Full-screen country picker. The country list is loaded from the server once, then filtered on
 * the device as the search text changes. GeoPickerFrame supplies the title bar and search field,
 * and each matching country becomes one lazy item keyed by its code.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.CountryDto

/**
 * Country picker over the current screen: the server's country list (`GET api/geo/countries`),
 * filtered locally by the typed text. [current] is the selected code, if any.
 */
@Composable
fun CountryPickerScreen(current: String?, onPick: (CountryDto?) -> Unit, onDismiss: () -> Unit) {
    // Context used to build the repository inside the load effect.
    val ctx = LocalContext.current
    // All loaded countries; stays empty until the load succeeds.
    val all = remember { mutableStateOf<List<CountryDto>>(emptyList()) }
    // Raw search text, shared with the frame's search field.
    val query = remember { mutableStateOf("") }
    // Keyed on Unit, so the list loads once per entry; a failed call leaves it empty.
    LaunchedEffect(Unit) {
        (AuthRepository(ctx).geoCountries() as? ApiResult.Ok)?.let { all.value = it.data }
    }
    // Surrounding spaces are ignored in the search text.
    val q = query.value.trim()
    // An empty query shows every country; otherwise, a case-insensitive match in either the name
    // or nameEn keeps a country.
    val list = all.value.filter { q.isEmpty() || it.name.contains(q, true) || it.nameEn.contains(q, true) }
    // Row renderer over the filtered list; a null current becomes "", so no country is marked.
    val row = CountryItemContent(list, current.orEmpty(), onPick)
    // Only the dismiss callback is passed here, unlike the city picker, which also passes a back
    // action.
    GeoPickerFrame(stringResource(R.string.geo_country), query, onDismiss) {
        // Keys are country codes, so a row keeps its identity as the filter changes.
        items(list.size, key = { list[it].code }) { i -> with(row) { invoke(i) } }
    }
}
