/*
 * Toggles a message id in the selection list; when a removal leaves the list empty, for example
 * deselecting the only selected message, selection mode is switched off.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

private class MessageSelectToggle(
    private val selected: SnapshotStateList<Int>,
    private val selectMode: MutableState<Boolean>,
) : (Msg) -> Unit {
    override fun invoke(m: Msg) {
        if (selected.contains(m.id)) selected.remove(m.id) else selected.add(m.id)
        if (selected.isEmpty()) selectMode.value = false
    }
}
