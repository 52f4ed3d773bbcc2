/*
 * Sets the held Boolean state to true whenever it is invoked.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenLeaveAction(private val showLeaveDelegate: MutableState<Boolean>) : () -> Unit { override fun invoke() { showLeaveDelegate.value = true } }
