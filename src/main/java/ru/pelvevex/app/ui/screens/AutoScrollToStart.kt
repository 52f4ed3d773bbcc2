/*
 * Jumps the chat list instantly to item 0, with the auto-scroll flag set during the jump.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

/** Авто-прокрут к старту чата с флагом автопрокрута. */
internal class AutoScrollToStart(
    private val listState: LazyListState,
    private val autoScrolling: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        setAutoScrolling(autoScrolling, true)
        listState.scrollToItem(0)
        // Cleared only after scrollToItem returns, so the flag spans the whole jump.
        setAutoScrolling(autoScrolling, false)
    }
}
