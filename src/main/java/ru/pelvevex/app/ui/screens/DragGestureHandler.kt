/*
 * Connects long-press drag detection for one chat row to four small actions that share two states:
 * the dragged row's key and its vertical offset. Start records this row's key and zeroes the
 * offset, and each move adds the pointer's y delta. End commits through commitDrag and then clears
 * both states, while cancel clears them without committing.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

import ru.pelvevex.app.data.auth.ChatSummaryDto
import ru.pelvevex.app.data.auth.FolderDto

// A long press starts dragging the row; releasing it commits the new position.
internal class DragGestureHandler(
    private val key: String,
    private val dragKeyState: MutableState<String?>,
    private val dragDeltaState: MutableState<Float>,
    private val dragListState: LazyListState,
    private val displayRows: List<Any>,
    private val folders: List<FolderDto>,
    private val vm: ChatsListViewModel,
    private val pinnedChats: List<ChatSummaryDto>,
    private val rootChats: List<ChatSummaryDto>,
    private val visibleChats: List<ChatSummaryDto>,
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(
        pointerInputScope: PointerInputScope,
    ) {
        // A new set of action objects is built each time this runs, but all of them capture the
        // same state instances.
        pointerInputScope.detectDragGesturesAfterLongPress(
            onDragStart = DragStartAction(key, dragKeyState, dragDeltaState),
            onDragEnd = DragEndAction(
                dragListState = dragListState,
                displayRows = displayRows,
                dragKeyState = dragKeyState,
                dragDeltaState = dragDeltaState,
                folders = folders,
                vm = vm,
                pinnedChats = pinnedChats,
                rootChats = rootChats,
                visibleChats = visibleChats,
            ),
            onDragCancel = DragCancelAction(dragKeyState, dragDeltaState),
            onDrag = DragMoveAction(dragDeltaState),
        )
    }
}
