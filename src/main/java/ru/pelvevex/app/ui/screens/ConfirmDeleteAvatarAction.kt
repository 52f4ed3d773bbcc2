/*
 * Swaps the group avatar menu for the delete-confirmation prompt: the menu flag goes false and the
 * confirmation flag goes true.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ConfirmDeleteAvatarAction(
    private val groupAvatarMenu: MutableState<Boolean>,
    private val confirmDeleteGroupAvatar: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        groupAvatarMenu.value = false
        confirmDeleteGroupAvatar.value = true
    }
}
