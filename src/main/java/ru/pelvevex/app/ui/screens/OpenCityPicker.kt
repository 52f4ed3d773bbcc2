/*
 * Opens the city picker only after a country has been chosen, and otherwise shows a localized
 * error.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.pelvevex.app.R

internal class OpenCityPicker(
    private val ctx: Context,
    private val geoCountryCodeState: MutableState<String?>,
    private val geoPickerState: MutableState<GeoPickCtx?>,
    private val errState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // A null country code means no country yet, so the picker state stays as it was.
        if (geoCountryCodeState.value != null) geoPickerState.value = GeoPickCtx.City
        else errState.value = ctx.getString(R.string.geo_pick_country_first)
    }
}
