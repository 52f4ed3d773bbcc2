/*
 * Sets the held Boolean state to false whenever it is invoked.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CloseMenuAction(private val showMenuDelegate: MutableState<Boolean>) : () -> Unit { override fun invoke() { showMenuDelegate.value = false } }
