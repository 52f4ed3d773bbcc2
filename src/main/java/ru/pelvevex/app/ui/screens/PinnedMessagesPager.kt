package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.res.stringResource

import ru.pelvevex.app.R

// Страница пейджера «Закреплённые»: PinnedList для секции [p] (0 — от админов, иначе — от участников).
/**
 * Page 0 shows the admins section; any other index gets the members section and its empty text.
 */
@Composable
internal fun PagerScope.PinnedMessagesPager(
    p: Int,
    isAdmin: Boolean,
    selected: SnapshotStateList<Int>,
    onOpenInChat: (Int) -> Unit,
    onUnpin: (Int) -> Unit,
    items: List<Msg>,
    selectMode: MutableState<Boolean>,
) {
    val emptyText = stringResource(if (p == 0) R.string.pin_none_admins else R.string.pin_none_members)
    // Обработчик режима выбора запоминается между перекомпозициями.
    val onSelectMode = remember(selectMode) { PinnedSelectModeSetter(selectMode) }
    // Reading selectMode.value here makes this page recompose when the mode changes.
    PinnedList(
        section = sectionOf(items, p),
        isAdmin = isAdmin,
        selectMode = selectMode.value,
        selected = selected,
        emptyText = emptyText,
        onSelectMode = onSelectMode,
        onOpen = onOpenInChat,
        onUnpin = onUnpin,
    )
}
