/*
 * Turns on select mode with this message selected; it does nothing when select mode is already on.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

private class EnterSelectModeWith(
    private val selected: SnapshotStateList<Int>,
    private val msg: Msg,
    private val selectMode: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (!selectMode.value) {
            selectMode.value = true
            // The check keeps the id from being added twice.
            if (msg.id !in selected) selected.add(msg.id)
        }
    }
}
