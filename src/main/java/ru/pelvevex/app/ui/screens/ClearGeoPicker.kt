/*
 * Sets the geo picker context state to null, with no other effect.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearGeoPicker(private val geoPicker: MutableState<GeoPickCtx?>) : () -> Unit {
    override fun invoke() {
        geoPicker.value = null
    }
}
