/*
 * Closes the group avatar menu, then starts picking a new avatar with the shared pick target and
 * gallery state.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class AvatarMenuPickAction(
    private val groupAvatarMenu: MutableState<Boolean>,
    private val pickTarget: MutableState<String?>,
    private val showGallery: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        groupAvatarMenu.value = false
        startPick(pickTarget, showGallery, "avatar")
    }
}
