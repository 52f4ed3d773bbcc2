/*
 * Starts bulk delete for a row: closes the menu, selects exactly the row's message ids and raises
 * the bulk delete flag.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

private class SelectRowForBulkDelete(
    private val selected: SnapshotStateList<Int>,
    private val row: ChatRow,
    private val menuId: MutableState<Int?>,
    private val showBulkDelete: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuId.value = null
        // Выбор строки в режиме удаления = выбрать все её сообщения разом.
        selected.clear()
        row.msgs.forEach { selected.add(it.id) }
        showBulkDelete.value = true
    }
}
