package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Grid tile click: toggle selection in select mode, else set this tile as the menu key. */
private class MsgItemClick(
    private val selectMode: Boolean, private val onToggleSelect: (Msg) -> Unit,
    private val m: Msg, private val key: String, private val menuKey: MutableState<String?>
) : () -> Unit {
    /**
     * In select mode menuKey is left unchanged, so no menu opens while selecting.
     */
    override fun invoke() { if (selectMode) onToggleSelect(m) else menuKey.value = key }
}
