/*
 * Fills a lazy column with a mixed list of folder and group rows that can be reordered by
 * dragging. Each row has a drag-handle icon whose pointer input goes to a ChatsRowDragHandler, and
 * all handlers share the same dragKey, dragDelta and list state. The row whose key equals dragKey
 * is drawn raised, with a higher z-index and a surface background. Folder rows show a group count
 * and unread value taken from visibleGroups, and group rows are drawn by the row callback.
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
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.FolderDto
import ru.pelvevex.app.data.auth.GroupSummaryDto
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * dragKey holds the key of the row being dragged, or null when none is; each row compares it with
 * its own key to decide whether it is the active one.
 */
internal class ChatsRowsContent(
    private val rows: List<Any>,
    private val dragKey: MutableState<String?>,
    private val dragDelta: MutableState<Float>,
    private val dragListState: LazyListState,
    private val folders: List<FolderDto>,
    private val vm: ChatsListViewModel,
    private val pinned: List<GroupSummaryDto>,
    private val root: List<GroupSummaryDto>,
    private val visibleGroups: List<GroupSummaryDto>,
    private val row: @Composable (GroupSummaryDto) -> Unit,
    private val ui: State<ChatsUi>,
    private val folderMenu: MutableState<FolderDto?>
) : Function1<LazyListScope, Unit> {
  /**
   * Registers one item per entry in rows; entries that are neither FolderDto nor GroupSummaryDto
   * still get a handle and a divider but an empty content box.
   */
  override fun invoke(lazyColumn: LazyListScope) {
    // The layer style is remembered per active flag, so it is rebuilt only when a row starts or
    // stops being dragged; the pointerInput keys rowKey and rows restart the drag handler whenever
    // the row's key or the list changes.
    lazyColumn.items(count = rows.size, key = ItemKeyLookup(GroupKeyFunction, rows), contentType =
        ItemContentTypeLookup(ChatsScreenItemsDefault, rows), itemContent = { index ->
      val item = rows.get(index)
      val rowKey = item.gKeyOf()
      val active = rowKey == dragKey.value
      Row(modifier = Modifier
          .fillMaxWidth().graphicsLayer(remember(active) { DragGraphicsLayerStyle(active,
              dragDelta) }).zIndex(if (active) 1.0f else 0.0f).then(if (active)
              Modifier.background(MaterialTheme.colorScheme.surface) else Modifier),
          verticalAlignment = Alignment.CenterVertically, content = {
        // Drag handle; groups that sit inside a folder are indented
        Icon(painter = painterResource(id = R.drawable.ic_drag),
            contentDescription = stringResource(R.string.cd_drag), tint = if (active)
            MaterialTheme.colorScheme.primary
                else LocalPelvevexColors.current.textMuted,
            modifier = Modifier.padding(start
            = if (item is GroupSummaryDto && item.folderId != null) 18.dp
                else 2.dp,
            end = 2.dp).size(20.dp).pointerInput(rowKey, rows, ChatsRowDragHandler(rowKey,
            dragKey, dragDelta, dragListState, rows, folders, vm, pinned, root, visibleGroups)))
        Spacer(modifier = Modifier.width(4.dp))
        Box(modifier = Modifier.weight(1.0f),
            contentAlignment = Alignment.TopStart, content = {
          if (item is FolderDto) {
            val folder = item
            // Count and unread come from visibleGroups, so groups missing from that list are not
            // reflected here; busy is set only for the folder whose id equals busyId.
            FolderRow(folder = folder, groupCount = visibleGroups.gFolderGroups(folder.id).size,
                unread = visibleGroups.gFolderUnread(folder.id),
                busy = ui.value.busyId == folder.id,
                onOpen = FolderToggleAction(vm, item), onMenu = FolderMenuAction(item,
                folderMenu))
          } else if (item is GroupSummaryDto) {
            // pinned and root are not read here; they are only handed to the drag handler.
            row(item)
          }
        })
      })
      Divider()
    })
  }
}
