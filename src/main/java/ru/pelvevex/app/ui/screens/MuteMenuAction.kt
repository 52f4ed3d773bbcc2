/*
 * Sets the menu flag to false and the mute-dialog flag to true, closing the menu and requesting
 * the mute dialog.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class MuteMenuAction(
    private val menu: MutableState<Boolean>,
    private val showMuteDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        showMuteDialog.value = true
    }
}
