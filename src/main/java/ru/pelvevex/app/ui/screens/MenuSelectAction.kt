/*
 * Starts multi-selection from the message menu: closes the menu, switches selection mode on and
 * appends this message's id to the shared selected list.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class MenuSelectAction(
    private val msg: Msg,
    private val selected: SnapshotStateList<Int>,
    private val menuId: androidx.compose.runtime.MutableState<Int?>,
    private val selectMode: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuId.value = null; selectMode.value = true; selected.add(msg.id)
    }
}
