/*
 * Closes the highlight menu and sets the flag that asks the user to confirm deleting a story.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

// Подтверждение удаления сторис.
private class ShowDeleteConfirmationAction(
    private val highlightMenu: MutableState<Boolean>,
    private val confirmDelete: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        highlightMenu.value = false
        confirmDelete.value = true
    }
}
