/*
 * Menu action that hides the group row menu first, then calls onMoveToFolder.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChatsScreenGroupRowMenuMoveLambda(
    private val onMoveToFolder: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The menu state is already false when the callback starts.
        menu.value = false
        onMoveToFolder()
    }
}
