package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Тап строки закрепа: в selectMode — тоггл отметки (только для тех, кому
 * можно снимать), вне — меню действий.
 */
internal class PinnedListItemClick(
    private val selectMode: Boolean,
    private val mayUnpin: Boolean,
    private val checked: Boolean,
    private val selected: MutableList<Int>,
    private val m: Msg,
    private val onSelectMode: (Boolean) -> Unit,
    private val menuFor: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        // Outside select mode, a tap stores this row's id so that its menu opens.
        if (selectMode) {
            // In select mode, rows that may not be unpinned ignore taps and open no menu.
            if (!mayUnpin) return
            if (checked) selected.remove(m.id) else selected.add(m.id)
            // Unchecking the last id leaves select mode.
            if (selected.isEmpty()) onSelectMode(false)
        } else menuFor.value = m.id
    }
}
