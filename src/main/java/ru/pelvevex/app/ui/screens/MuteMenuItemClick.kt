package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Mute chat dialog: open + close the overflow menu. */
private class MuteMenuItemClick(private val showMenu: MutableState<Boolean>, private val showMute: MutableState<Boolean>) : () -> Unit {
    /**
     * Both flags change in one call, so the menu never stays open behind the dialog.
     */
    override fun invoke() { showMenu.value = false; showMute.value = true }
}
