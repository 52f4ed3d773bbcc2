/*
 * Sets the menu flag to false, closing the menu, before running the add-members callback on each
 * invocation.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class AddMembersMenuAction(
    private val onAddMembers: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        onAddMembers()
    }
}
