/*
 * Callback that hides the avatar menu and opens the delete confirmation by setting two Compose
 * state flags it shares with the screen.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ProfileEditDeleteAvatarAction(
    private val avatarMenu: MutableState<Boolean>,
    private val confirmDeleteAvatar: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        avatarMenu.value = false
        confirmDeleteAvatar.value = true
    }
}
