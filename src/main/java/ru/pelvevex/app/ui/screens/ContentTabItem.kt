/*
 * Draws one row of a lazy message list through a callable object that the list invokes with a
 * LazyItemScope and an item index. Each call takes the message at that index, passes the index and
 * the paging flags to ContentTabReachEnd, then lays out a clickable row: an optional selection
 * dot, a play badge for the "voice" type, two text lines, and, outside select mode, a download
 * control and an overflow menu, then a divider. The shared menuKey state holds the id string of
 * the row whose menu is open, and every row compares its own id string against it. Taps and long
 * presses go to the passed callbacks.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * The selected list holds message ids, not positions, and type is compared as a plain string, with
 * only "voice" treated specially.
 */
@OptIn(ExperimentalFoundationApi::class)
internal class ContentTabItem(
    private val items: List<Msg>,
    private val selected: List<Int>,
    private val selectMode: Boolean,
    private val onToggleSelect: (Msg) -> Unit,
    private val onOpen: (Msg) -> Unit,
    private val hasMore: Boolean,
    private val loadingMore: Boolean,
    private val reachEndItems: List<Msg>,
    private val onNeedMore: () -> Unit,
    private val menuKey: MutableState<String?>,
    private val type: String,
    private val actions: ItemActions,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val msg = items[index]
        ContentTabReachEnd(hasMore, loadingMore, reachEndItems, onNeedMore, index)
        val msgId = msg.id
        // The id as text serves as the long-click remember key and as the value matched against
        // menuKey, so message id 42 opens the menu only when menuKey holds "42".
        val key = msgId.toString()
        val isSelected = msgId in selected
        val rowModifier = Modifier.fillMaxWidth()
            .combinedClickable(
                onClick = remember(selectMode, onToggleSelect, msg, onOpen) {
                    ContentTabSelectOrOpen(selectMode, onToggleSelect, msg, onOpen)
                },
                onLongClick = remember(selectMode, onToggleSelect, msg, key) {
                    MessageClick(selectMode, onToggleSelect, msg, key, menuKey)
                },
            )
            .padding(horizontal = 16.dp, vertical = 11.dp)
        Row(modifier = rowModifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            if (selectMode) { SelectDot(isSelected); Spacer(Modifier.width(12.dp)) }
            if (type == "voice") {
                Box(modifier = Modifier.size(36.dp).clip(CircleShape).background(LocalPelvevexColors.current.brandGradient), contentAlignment = Alignment.Center) {
                    Icon(painter = painterResource(R.drawable.ic_play), contentDescription = null, modifier = Modifier.size(15.dp), tint = Color.White)
                }
                Spacer(Modifier.width(12.dp))
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                val text = if (type == "voice") {
                    val kind = stringResource(R.string.kind_voice_short)
                    // A blank duration falls back to "0:00", giving the short voice label followed
                    // by " · 0:00".
                    AnnotatedString(kind + " · " + msg.duration.ifBlank { "0:00" })
                } else {
                    parseRichPreview(msg.text)
                }
                // A blank preview shows the composer hint string instead of an empty line.
                val displayText = text.ifBlank { AnnotatedString(stringResource(R.string.composer_hint)) }
                androidx.compose.material3.Text(text = displayText, color = MaterialTheme.colorScheme.onBackground, fontSize = 13.5.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                val size = formatFileSize(msg.fileSize)
                // Blank parts are dropped before joining, so an empty date with time "12:30" and
                // size "4 KB" yields "12:30 · 4 KB" with no stray separator.
                val secondary = listOf(msg.dateFull, msg.time, size).filter { it.isNotBlank() }.joinToString(" · ")
                androidx.compose.material3.Text(text = secondary, color = LocalPelvevexColors.current.textMuted, fontSize = 11.sp)
            }
            // In select mode the download and menu controls are not drawn at all.
            if (!selectMode) {
                // Only non-text messages with a non-blank media URL get the download slot.
                if (msg.kind != MsgKind.TEXT && msg.mediaUrl.isNotBlank()) {
                    Box(modifier = Modifier.size(18.dp), contentAlignment = Alignment.Center) {
                        // While DownloadCenter reports this id as active, a progress badge
                        // replaces the download icon.
                        if (DownloadCenter.isActive(msg.id)) {
                            ItemDownloadBadge(msg.id, 16.dp, MaterialTheme.colorScheme.primary)
                        } else {
                            Icon(painter = painterResource(R.drawable.ic_download), contentDescription = stringResource(R.string.action_download), modifier = Modifier.size(18.dp).clickable(onClick = remember(actions, msg) { ContentTabSaveItem(actions, msg) }), tint = LocalPelvevexColors.current.textSecondary)
                        }
                    }
                    Spacer(Modifier.width(14.dp))
                }
                Box {
                    Icon(painter = painterResource(R.drawable.ic_more), contentDescription = stringResource(R.string.cd_menu), modifier = Modifier.size(20.dp).clickable(onClick = remember(key) { ContentTabSetMenuKey(key, menuKey) }), tint = LocalPelvevexColors.current.textSecondary)
                    val menuOpen = menuKey.value == key
                    // Remembered without keys, this lambda clears the shared state, which closes
                    // whichever row's menu is currently open.
                    val dismissMenu: () -> Unit = remember { { menuKey.value = null } }
                    ItemMenu(msg, menuOpen, dismissMenu, actions)
                }
            }
        }
        // The divider is inset 16dp from the start, is 1dp high and uses the border color at 30%
        // alpha.
        Box(modifier = Modifier.fillMaxWidth().padding(start = 16.dp).height(1.dp).background(LocalPelvevexColors.current.border.copy(alpha = 0.3f)))
    }
}
