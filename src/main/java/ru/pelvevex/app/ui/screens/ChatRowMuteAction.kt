/*
 * Menu action that sets the menu state to false, then runs the onMute callback.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChatRowMuteAction(
    private val onMute: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        onMute()
    }
}
