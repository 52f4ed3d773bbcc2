/*
 * Sets the held Boolean state to true whenever it is invoked.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class AltOpenSettingsAction(private val showSettingsDelegate: MutableState<Boolean>) : () -> Unit { override fun invoke() { showSettingsDelegate.value = true } }
