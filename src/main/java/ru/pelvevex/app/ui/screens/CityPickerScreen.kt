package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.delay
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.CityDto

/**
 * City picker for [countryCode]: the server searches its cities by the typed text
 * (`GET api/geo/cities`). With [onPickCustom] set, a typed name can also be taken as a custom city.
 * [onBack] is the arrow, [onDismiss] a dismiss from outside (back press).
 */
@Composable
fun CityPickerScreen(
    countryCode: String,
    currentCityId: String?,
    onPickCustom: ((String) -> Unit)?,
    onPick: (CityDto?) -> Unit,
    onBack: () -> Unit,
    onDismiss: () -> Unit,
) {
    val ctx = LocalContext.current
    val repo = remember { AuthRepository(ctx) }
    val cities = remember { mutableStateOf<List<CityDto>>(emptyList()) }
    val query = remember { mutableStateOf("") }
    val q = query.value.trim()
    LaunchedEffect(countryCode, q) {
        // A short pause, so typing does not send a request per letter.
        if (q.isNotEmpty()) delay(250)
        (repo.geoCities(countryCode, q) as? ApiResult.Ok)?.let { cities.value = it.data }
    }
    val row = CityItemContent(currentCityId.orEmpty(), onPick, cities)
    GeoPickerFrame(stringResource(R.string.geo_city), query, onBack, onDismiss) {
        if (onPickCustom != null && q.isNotEmpty() && cities.value.none { it.name.equals(q, true) }) {
            item { with(CustomCityHeader(onPickCustom, q)) { invoke() } }
        }
        items(cities.value.size, key = { cities.value[it].id }) { i -> with(row) { invoke(i) } }
    }
}
