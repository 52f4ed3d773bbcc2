package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class MenuSelectToggleAction(
    private val row: ChatRow,
    private val selected: SnapshotStateList<Int>,
    private val msg: Msg,
    private val selectMode: androidx.compose.runtime.MutableState<Boolean>,
    private val menuId: androidx.compose.runtime.MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        // Outside select mode, a tap opens this message's menu instead of selecting.
        if (selectMode.value) {
            val ids = row.msgs.map { it.id }
            // Selects the rest of the row unless all of it is already selected, then deselects the row
            if (!ids.all { selected.contains(it) }) ids.forEach { if (!selected.contains(it)) selected.add(it) } else selected.removeAll(ids.toSet())
            // Deselecting the last selected message also leaves select mode.
            if (selected.isEmpty()) selectMode.value = false
        } else menuId.value = msg.id
    }
}
