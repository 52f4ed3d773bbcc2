/*
 * Renders one cell of a lazy grid of messages as a rounded square tile. It picks a thumbnail by
 * message kind, then layers on a play overlay, a duration and size badge, and either download and
 * menu buttons or a selection dot. Each time a cell is composed, it first passes its index and the
 * paging flags to ContentTabReachEnd. All cells share one MutableState, menuKey, which holds a
 * single key. A cell's ItemMenu is expanded only while that key equals the cell's own key.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * Content of one lazy-grid cell: draws items[index] as a square tile with its thumbnail, badges, a
 * download button and a per-item menu.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun LazyGridItemScope.ContentTabGridItem(
    index: Int,
    items: List<Msg>,
    selected: List<Int>,
    selectMode: Boolean,
    onToggleSelect: (Msg) -> Unit,
    onOpen: (Msg) -> Unit,
    hasMore: Boolean,
    loadingMore: Boolean,
    reachItems: List<Msg>,
    onNeedMore: () -> Unit,
    menuKey: MutableState<String?>,
    type: String,
    actions: ItemActions,
) {
    val msg2 = items[index]
    // Runs before anything is drawn, so the paging check happens whenever this cell is composed,
    // using this cell's index.
    ContentTabReachEnd(hasMore, loadingMore, reachItems, onNeedMore, index)
    // The string form of the id is what gets compared with menuKey.value further down.
    val key = msg2.id.toString()
    val isSel = msg2.id in selected
    // Padding comes before aspectRatio and clip, so the 3dp gap lies outside the rounded square
    // and the background is cut to the rounded corners.
    val cell = Modifier.padding(3.dp).aspectRatio(1f).clip(RoundedCornerShape(10.dp))
        .background(LocalPelvevexColors.current.surfaceLight)
    // Long press toggles selection in select mode, otherwise opens the item menu
    val onLongClick = remember(selectMode, onToggleSelect, msg2, key) { MessageClick(selectMode, onToggleSelect, msg2, key, menuKey) }
    // A tap toggles selection in select mode and opens the item otherwise.
    val onClick = remember(selectMode, onToggleSelect, msg2, onOpen) { ContentTabSelectOrOpen(selectMode, onToggleSelect, msg2, onOpen) }
    // The whole tile takes tap and long press, while the download and menu buttons inside it carry
    // their own clickable modifiers.
    Box(cell.combinedClickable(onLongClick = onLongClick, onClick = onClick), contentAlignment = Alignment.Center) {
        // Photos prefer thumbUrl and fall back to mediaUrl when it is blank. Every other kind uses
        // poster with no fallback. For example, a photo with a blank thumbUrl and a set mediaUrl
        // shows the mediaUrl.
        val thumb = if (msg2.kind == MsgKind.PHOTO) msg2.thumbUrl.ifBlank { msg2.mediaUrl } else msg2.poster
        // When the thumbnail is blank, only the surfaceLight background is visible.
        if (!thumb.isBlank()) Thumb(thumb, Modifier.fillMaxSize())
        // The play overlay depends on the type string passed in, not on msg2.kind.
        if (type != "photo") {
            Box(Modifier.size(30.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.45f)), contentAlignment = Alignment.Center) {
                Icon(painter = painterResource(R.drawable.ic_play), contentDescription = null, modifier = Modifier.size(15.dp), tint = Color.White)
            }
        }
        // Blank parts are dropped before joining, so the dot separator appears only when both
        // duration and size are present. If both are blank, the string is empty and no badge is
        // drawn.
        val other = listOf(msg2.duration, formatFileSize(msg2.fileSize)).filter { it.isNotBlank() }.joinToString(" · ")
        if (!other.isBlank()) {
            Box(Modifier.align(Alignment.BottomStart).padding(4.dp).clip(RoundedCornerShape(5.dp)).background(Color.Black.copy(alpha = 0.55f)).padding(4.dp, 1.dp)) {
                Text(text = other, color = Color.White, fontSize = 9.sp, softWrap = false)
            }
        }
        if (!selectMode) {
            // Keyed on actions and msg2, so the same lambda is reused across recompositions until
            // either of them changes.
            val onDownloadClick = remember(actions, msg2) { { actions.onDownload(msg2) } }
            Box(
                Modifier.align(Alignment.BottomEnd).padding(4.dp).size(22.dp).clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.5f)).clickable(onClick = onDownloadClick),
                contentAlignment = Alignment.Center,
            ) {
                // While a download is active the progress badge replaces the download icon.
                if (DownloadCenter.isActive(msg2.id)) ItemDownloadBadge(msg2.id, 14.dp)
                else Icon(painter = painterResource(R.drawable.ic_download), contentDescription = stringResource(R.string.action_download), modifier = Modifier.size(12.dp), tint = Color.White)
            }
        }
        // SelectDot and the menu button both sit at TopEnd, so only one of them is present at
        // a time.
        if (selectMode) {
            SelectDot(isSel, Modifier.align(Alignment.TopEnd).padding(4.dp))
        } else {
            Box(Modifier.align(Alignment.TopEnd).padding(2.dp)) {
                // Remembered per key and used as the menu button's click handler.
                val onMenuClick = remember(key) { ContentTabSetMenuKey(key, menuKey) }
                Box(Modifier.size(24.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.45f)).clickable(onClick = onMenuClick), contentAlignment = Alignment.Center) {
                    Icon(painter = painterResource(R.drawable.ic_more), contentDescription = stringResource(R.string.cd_menu), modifier = Modifier.size(14.dp), tint = Color.White)
                }
                // Remembered with no keys, so it is built once for this cell and handed to
                // ItemMenu as its dismiss callback.
                val onDismiss = remember { ContentTabClearMenuKey(menuKey) }
                // The menu is expanded only while menuKey.value equals this cell's key.
                ItemMenu(msg2, menuKey.value == key, onDismiss, actions)
            }
        }
    }
}
