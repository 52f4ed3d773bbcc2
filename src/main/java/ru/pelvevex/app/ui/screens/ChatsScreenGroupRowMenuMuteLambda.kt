/*
 * Menu action that closes the group row menu, then calls onMute.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChatsScreenGroupRowMenuMuteLambda(
    private val onMute: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The menu is hidden before onMute runs.
        menu.value = false
        onMute()
    }
}
