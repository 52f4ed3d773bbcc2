/*
 * Finishes a drag by passing the list state, rows, folders, view model, chat lists and both drag
 * states to commitDrag, then clearing those states.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import ru.pelvevex.app.data.auth.ChatSummaryDto
import ru.pelvevex.app.data.auth.FolderDto

internal class DragEndAction(
    private val dragListState: LazyListState,
    private val displayRows: List<Any>,
    private val dragKeyState: MutableState<String?>,
    private val dragDeltaState: MutableState<Float>,
    private val folders: List<FolderDto>,
    private val vm: ChatsListViewModel,
    private val pinnedChats: List<ChatSummaryDto>,
    private val rootChats: List<ChatSummaryDto>,
    private val visibleChats: List<ChatSummaryDto>,
) : Function0<Unit> {
    override fun invoke() {
        // commitDrag runs before the reset, so it can still read the dragged key and the
        // accumulated offset.
        commitDrag(
            dragListState,
            displayRows,
            dragKeyState,
            dragDeltaState,
            folders,
            vm,
            pinnedChats,
            rootChats,
            visibleChats,
        )
        // Clearing the key afterwards means no row stays marked as dragged, and the next drag
        // starts from a zero offset.
        dragKeyState.setDragKey(null)
        dragDeltaState.setDragDelta(0f)
    }
}
