/*
 * Sets the held Boolean state to true whenever it is invoked.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenDeleteAction(private val showDeleteDelegate: MutableState<Boolean>) : () -> Unit { override fun invoke() { showDeleteDelegate.value = true } }
