/*
 * Hides the group avatar menu by setting its shared flag to false.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CloseAvatarMenuAction(
    private val groupAvatarMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        groupAvatarMenu.value = false
    }
}
