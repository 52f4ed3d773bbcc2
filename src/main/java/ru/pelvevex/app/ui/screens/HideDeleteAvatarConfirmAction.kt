/*
 * Dismisses the avatar delete confirmation without deleting anything or touching the image state.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class HideDeleteAvatarConfirmAction(
    private val confirmDeleteGroupAvatar: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmDeleteGroupAvatar.value = false
    }
}
