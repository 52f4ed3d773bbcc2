/*
 * Sets the held Boolean state to true whenever it is invoked.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenClearAction(private val showClearDelegate: MutableState<Boolean>) : () -> Unit { override fun invoke() { showClearDelegate.value = true } }
