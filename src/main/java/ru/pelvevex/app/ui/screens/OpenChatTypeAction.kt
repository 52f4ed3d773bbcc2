/*
 * Sets the held Boolean state to true whenever it is invoked.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenChatTypeAction(private val showChatTypeDelegate: MutableState<Boolean>) : () -> Unit { override fun invoke() { showChatTypeDelegate.value = true } }
