package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource

import ru.pelvevex.app.R

// Страница пейджера «Закреплённые»: PinnedList для секции [p] (0 — от админов, иначе — от участников).
internal class PinnedMessagesPager(private val isAdmin: Boolean, private val selected: SnapshotStateList<Msg>, private val onOpenInChat: (Msg) -> Unit, private val onUnpin: (Msg) -> Unit, private val items: List<Msg>, private val selectMode: MutableState<Boolean>) : (PagerScope, Int, Composer, Int) -> Unit {
    /**
     * Page 0 shows the admins section; any other index gets the members empty text.
     */
    override fun invoke(
        page: PagerScope,
        p: Int,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        // Trace start and end are paired under the same check, so tracing stays balanced.
        if (isTraceInProgress()) {
            traceEventStart(-207798738, `$changed`, -1, "ru.pelvevex.app.ui.screens.PinnedMessagesScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ChatScreen.kt:1899)")
        }
        val emptyRes: Int
        // Each branch opens its own group, and the single group closed after stringResource
        // matches whichever branch opened it.
        if (p == 0) {
            `$composer`.startReplaceableGroup(-544867785)
            emptyRes = R.string.pin_none_admins
        } else {
            `$composer`.startReplaceableGroup(-544866312)
            emptyRes = R.string.pin_none_members
        }
        val emptyText = stringResource(emptyRes)
        `$composer`.endReplaceableGroup()
        // Обработчик режима выбора запоминается между перекомпозициями.
        `$composer`.startReplaceableGroup(-544863582)
        var remembered = `$composer`.rememberedValue()
        // Built only on the first pass at this position; later passes reuse the same setter
        // instance for PinnedList.
        if (remembered === Composer.Empty) {
            remembered = PinnedSelectModeSetter(selectMode)
            `$composer`.updateRememberedValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val onSelectMode = remembered as (Boolean) -> Unit
        `$composer`.endReplaceableGroup()
        // Reading selectMode.value here makes this page recompose when the mode changes.
        PinnedList(
            section = sectionOf(this@PinnedMessagesPager.items, p),
            isAdmin = this@PinnedMessagesPager.isAdmin,
            selectMode = this@PinnedMessagesPager.selectMode.value,
            selected = this@PinnedMessagesPager.selected,
            emptyText = emptyText,
            onSelectMode = onSelectMode,
            onOpen = this@PinnedMessagesPager.onOpenInChat,
            onUnpin = this@PinnedMessagesPager.onUnpin,
            `$composer` = `$composer`,
            `$changed` = 199688
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
