/*
 * Takes a city string but does not use it: it sets the geo picker context to null and puts the
 * geo_city_from_list_only text into the error state.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.pelvevex.app.R

internal class GeoCityPicked(
    private val ctx: Context,
    private val geoPicker: MutableState<GeoPickCtx?>,
    private val err: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        geoPicker.value = null
        err.value = ctx.getString(R.string.geo_city_from_list_only)
    }
}
