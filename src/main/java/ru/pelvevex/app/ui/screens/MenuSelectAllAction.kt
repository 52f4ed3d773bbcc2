/*
 * Starts selection with a whole row, adding every message id in it; when selection mode is already
 * on, a call does nothing.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class MenuSelectAllAction(
    private val row: ChatRow,
    private val selectMode: androidx.compose.runtime.MutableState<Boolean>,
    private val selected: SnapshotStateList<Int>
) : () -> Unit {
    override fun invoke() {
        if (!selectMode.value) {
            selectMode.value = true
            // The contains check keeps an id from being added twice.
            row.msgs.forEach { if (!selected.contains(it.id)) selected.add(it.id) }
        }
    }
}
