/*
 * Closes the geo picker by clearing its context state, without saving anything.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CloseGeoPickerAction(
    private val geoPicker: MutableState<GeoPickCtx?>,
) : () -> Unit {
    override fun invoke() {
        geoPicker.value = null
    }
}
