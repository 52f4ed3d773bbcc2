/*
 * Click handler that sets the pin-rights state to true, and repeated clicks keep it true.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowPinRightsClick(private val showPinRightsState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showPinRightsState.value = true }
}
