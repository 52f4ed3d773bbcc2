/*
 * Sets the held Boolean state to false whenever it is invoked.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class AltCloseMenuAction(private val showMenu2Delegate: MutableState<Boolean>) : () -> Unit { override fun invoke() { showMenu2Delegate.value = false } }
