/*
 * Confirm handler passing onConfirm a copy of the selected ids, so later selection changes leave
 * it untouched.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class AddGroupsConfirmAction(
    private val onConfirm: (List<Long>) -> Unit,
    private val selected: SnapshotStateList<Long>,
) : () -> Unit {
    override fun invoke() {
        onConfirm(selected.toList())
    }
}
