package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

// Toggles the message in the selection and leaves select mode once nothing is selected.
internal class SelectMessageAction(private val selected: SnapshotStateList<Int>, private val selectModeDelegate: MutableState<Boolean>) : (Msg) -> Unit {
    /**
     * The id is added only when absent, so it never appears twice; adding never turns select mode
     * on.
     */
    override fun invoke(m: Msg) { if (m.id in selected) selected.remove(m.id) else selected.add(m.id); if (selected.isEmpty()) selectModeDelegate.value = false }
}
