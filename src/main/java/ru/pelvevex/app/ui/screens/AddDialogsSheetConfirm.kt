/*
 * When invoked, passes onConfirm a plain list copied from selected, so later selection changes do
 * not alter what was confirmed.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class AddDialogsSheetConfirm(
    private val onConfirm: (List<Long>) -> Unit,
    private val selected: SnapshotStateList<Long>
) : () -> Unit {
    override fun invoke() = onConfirm(selected.toList())
}
