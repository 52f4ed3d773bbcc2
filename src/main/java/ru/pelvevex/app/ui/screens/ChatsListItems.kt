/*
 * Fills a lazy list with chat-list rows: each entry of displayRows becomes a row with a drag
 * handle, then either a folder header or a chat drawn by rowOf, then a divider. All rows share the
 * drag state in dragKey and dragDelta. The row whose key matches dragKey is drawn lifted and
 * highlighted, while the gesture handler on its handle updates that state. Folder headers take
 * their chat counts and unread totals from visibleChats and a busy flag from ui.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.material3.Divider

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ChatSummaryDto
import ru.pelvevex.app.data.auth.FolderDto
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

internal class ChatsListItems(
    private val displayRows: List<Any>,
    private val dragKey: MutableState<String?>,
    private val dragDelta: MutableState<Float>,
    private val dragListState: LazyListState,
    private val folders: List<FolderDto>,
    private val vm: ChatsListViewModel,
    private val pinnedChats: List<ChatSummaryDto>,
    private val rootChats: List<ChatSummaryDto>,
    private val visibleChats: List<ChatSummaryDto>,
    private val rowOf: @Composable (Any) -> Unit,
    private val ui: State<ChatsUi>,
    private val folderMenu: MutableState<FolderDto?>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // Keys from keyOf let the lazy list keep each row's state attached to the right item when
        // rows are reordered.
        scope.items(displayRows, key = { row -> keyOf(row) }) { row ->
            val key: Any = keyOf(row)
            // When dragKey is null no row matches, because key is always a non-null value.
            val dragging: Boolean = key == dragKey.value
            // While a row is dragged, zIndex 1 draws it above its neighbours and the surface
            // background hides the rows it passes over. The handle's pointerInput is keyed on the
            // row key and displayRows, so its gesture handler restarts with fresh lists whenever
            // they change.
            Row(modifier = Modifier
                .fillMaxWidth()
                .graphicsLayer(remember<GraphicsLayerScope.() -> Unit>(dragging) {
                    // The layer block is rebuilt only when dragging flips; it is given the
                    // dragDelta state itself, not a snapshot of its value.
                    DragGraphicsLayerBlock(dragging, dragDelta)
                })
                .zIndex(zIndex = if (dragging) 1f else 0f)
                .then(if (dragging) Modifier.background(MaterialTheme.colorScheme.surface) else Modifier), verticalAlignment = Alignment.CenterVertically) {
                // Chats inside a folder get a deeper indent for the drag handle
                Icon(painter = painterResource(id = R.drawable.ic_drag), contentDescription = stringResource(id = R.string.cd_drag), modifier = Modifier
                    .padding(
                        start = if (row is ChatSummaryDto && (row as ChatSummaryDto).folderId != null) 18.dp else 2.dp,
                        end = 2.dp,
                    )
                    .size(20.dp)
                    .pointerInput(key, displayRows, DragGestureHandler(keyOf(row), dragKey, dragDelta, dragListState, displayRows, folders, vm, pinnedChats, rootChats, visibleChats)), tint = if (dragging) MaterialTheme.colorScheme.primary else LocalPelvevexColors.current.textMuted)
                Spacer(modifier = Modifier.width(width = 4.dp))
                // Weight 1f gives the row body all the width left after the handle and spacer.
                Box(modifier = Modifier
                    .weight(weight = 1f)
                    , contentAlignment = Alignment.TopStart) {
                    // A folder header gets its visible chat count, its unread total and a busy
                    // flag that is set when ui.busyId equals the folder id.
                    if (row is FolderDto) {
                        FolderRow(
                            row as FolderDto,
                            folderChats(visibleChats, (row as FolderDto).id).size,
                            folderUnread(visibleChats, (row as FolderDto).id),
                            ui.value.busyId == (row as FolderDto).id,
                            FolderToggleAction(vm, row),
                            FolderMenuAction(row, folderMenu),
                        )
                    } else {
                        // Rows of any other type leave the body empty but still get a handle and a
                        // divider.
                        if (row is ChatSummaryDto) {
                            rowOf(row)
                        }
                    }
                }
            }
            // A divider follows every row, whether or not it is being dragged.
            Divider()
        }
    }
}
