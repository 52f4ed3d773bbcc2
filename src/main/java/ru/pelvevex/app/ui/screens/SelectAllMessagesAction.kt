package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/** Closes the menu, enters selection mode and selects every message of the row. */
class SelectAllMessagesAction(
    private val row: ChatRow,
    private val menuIdDelegate: MutableState<Int?>,
    private val selectModeDelegate: MutableState<Boolean>,
    private val selected: SnapshotStateList<Int>,
) : () -> Unit {
    override fun invoke() {
        menuIdDelegate.value = null
        selectModeDelegate.value = true
        // Already selected ids are skipped, so repeated use adds no duplicates and keeps earlier
        // selections.
        row.msgs.forEach { if (it.id !in selected) selected.add(it.id) }
    }
}
