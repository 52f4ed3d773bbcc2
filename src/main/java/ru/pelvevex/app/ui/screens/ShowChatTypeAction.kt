/*
 * Sets the shared showChatType flag to true when invoked, with no other effect.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowChatTypeAction(
    private val showChatType: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showChatType.value = true
    }
}
