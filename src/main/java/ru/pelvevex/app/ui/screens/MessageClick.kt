/*
 * Long-press handler for a message row: toggles the message's selection in select mode, otherwise
 * opens its menu by storing menuId.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class MessageClick(
    private val selectMode: Boolean,
    private val onToggleSelect: (Msg) -> Unit,
    private val m: Msg,
    private val menuId: String,
    private val menuKey: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        if (selectMode) onToggleSelect(m) else menuKey.value = menuId
    }
}
