/*
 * Tap handler for a message: in select mode it toggles the message's selection and leaves select
 * mode once nothing is selected; otherwise it opens the menu for this message.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

private class ToggleMessageSelection(
    private val selected: SnapshotStateList<Int>,
    private val msg: Msg,
    private val selectMode: MutableState<Boolean>,
    private val menuId: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        if (selectMode.value) {
            if (msg.id in selected) selected.remove(msg.id) else selected.add(msg.id)
            if (selected.isEmpty()) selectMode.value = false
        } else {
            menuId.value = msg.id
        }
    }
}
