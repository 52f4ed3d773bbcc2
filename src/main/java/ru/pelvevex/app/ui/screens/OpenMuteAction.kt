/*
 * Sets the held Boolean state to true whenever it is invoked.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenMuteAction(private val showMuteDelegate: MutableState<Boolean>) : () -> Unit { override fun invoke() { showMuteDelegate.value = true } }
