/*
 * Runs a long-press drag gesture for one chat row, recording which row is dragged and its vertical
 * offset in shared state, then calls gCommitDrag with the lists and view model when the finger
 * lifts.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import ru.pelvevex.app.data.auth.FolderDto
import ru.pelvevex.app.data.auth.GroupSummaryDto

internal suspend fun PointerInputScope.detectChatsDrag(
    k: String,
    gDragKeyDelegate: MutableState<String?>,
    gDragDeltaDelegate: MutableState<Float>,
    gDragListState: LazyListState,
    gDisplayRows: List<Any>,
    gFolders: List<FolderDto>,
    vm: ChatsListViewModel,
    gPinned: List<GroupSummaryDto>,
    gRoot: List<GroupSummaryDto>,
    visibleGroups: List<GroupSummaryDto>
) {
    // A new drag starts its offset at 0, and onDrag adds only the y part of each move, so moves of
    // 10 then -4 leave 6. End and cancel both clear the key and offset, but only end commits, and
    // it calls gCommitDrag while they still hold this drag's values.
    detectDragGesturesAfterLongPress(
        onDragStart = {
            gDragKeyDelegate.value = k; gDragDeltaDelegate.value = 0f
        },
        onDragEnd = {
            gCommitDrag(
        gDragListState,
        gDisplayRows,
        gDragKeyDelegate,
        gDragDeltaDelegate,
        gFolders,
        vm,
        gPinned,
        gRoot,
        visibleGroups
    ); gDragKeyDelegate.value = null; gDragDeltaDelegate.value = 0f
        },
        onDragCancel = { gDragKeyDelegate.value = null; gDragDeltaDelegate.value = 0f },
        onDrag = { ch, off ->
            ch.consume(); gDragDeltaDelegate.value += off.y
        }
    )
}
