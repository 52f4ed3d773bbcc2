/*
 * Opens the country picker by setting the shared picker state to Country.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenCountryPicker(private val geoPickerState: MutableState<GeoPickCtx?>) : () -> Unit {
    override fun invoke() { geoPickerState.value = GeoPickCtx.Country }
}
