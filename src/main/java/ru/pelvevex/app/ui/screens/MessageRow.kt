/*
 * Draws one message row: a link tile, the link title, and the date and time. Outside select mode
 * it also shows copy and more-menu buttons. A tap goes to ContentTabSelectOrOpen and a long press
 * goes to MessageClick. Every row shares one menuKey state, and a row's menu is expanded only
 * while menuKey holds that row's menuId, so opening one menu replaces whichever id was stored
 * before. Each row also calls ContentTabReachEnd with its index, and a divider closes the row.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun LazyItemScope.MessageRow(
    index: Int,
    messages: List<Msg>,
    items: List<Msg>,
    selected: List<Int>,
    selectMode: Boolean,
    onToggleSelect: (Msg) -> Unit,
    onOpen: (Msg) -> Unit,
    hasMore: Boolean,
    loadingMore: Boolean,
    onNeedMore: () -> Unit,
    menuKey: MutableState<String?>,
    clip: ClipboardManager,
    ctx: Context,
    actions: ItemActions,
) {
    // index must be valid for messages, or this throws IndexOutOfBoundsException; the paging call
    // below receives the separate items list.
    val m = messages[index]
    ContentTabReachEnd(hasMore, loadingMore, items, onNeedMore, index)

    // Identifies this row's popup menu in the shared menu state
    val menuId = "${m.id}:${m.link}"
    // Selection is matched by message id with a linear scan of the list.
    val isSelected = m.id in selected
    // menuKey is not a remember key, so the cached handler keeps the MutableState it captured on
    // first composition.
    val longAction = remember(selectMode, onToggleSelect, m, menuId) {
        MessageClick(selectMode, onToggleSelect, m, menuId, menuKey)
    }
    val openAction = remember(selectMode, onToggleSelect, m, onOpen) {
        ContentTabSelectOrOpen(selectMode, onToggleSelect, m, onOpen)
    }
    // padding comes after combinedClickable, so the touch area spans the full width including the
    // padding.
    val rowModifier = Modifier
        .fillMaxWidth()
        .combinedClickable(onClick = openAction, onLongClick = longAction)
        .padding(horizontal = 16.dp, vertical = 11.dp)
    Row(modifier = rowModifier, verticalAlignment = Alignment.CenterVertically) {
        // In select mode a check dot leads the row, and the copy and menu buttons are hidden
        // further down.
        if (selectMode) {
            SelectDot(checked = isSelected)
            Spacer(Modifier.width(12.dp))
        }
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(LocalPelvevexColors.current.surfaceLight),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is decorative, so it has no content description.
            val leadIcon = painterResource(R.drawable.ic_link)
            Icon(leadIcon, null, Modifier.size(18.dp), MaterialTheme.colorScheme.primary)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) takes the remaining width so the trailing buttons stay at the end, and the
        // title is cut to one line.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            // An empty or whitespace-only link shows the qs_link string instead.
            val title = m.link.ifBlank { stringResource(R.string.qs_link) }
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Date and time are joined by a middle dot, as dateFull · time.
            Text(
                text = "${m.dateFull} · ${m.time}",
                color = LocalPelvevexColors.current.textMuted,
                fontSize = 11.sp,
            )
        }
        if (!selectMode) {
            val copyIcon = painterResource(R.drawable.ic_copy)
            Icon(
                copyIcon,
                stringResource(R.string.action_copy),
                Modifier
                    .size(18.dp)
                    .clickable(onClick = CopyLinkAction(clip, m, ctx)),
                LocalPelvevexColors.current.textSecondary,
            )
            Spacer(Modifier.width(10.dp))
            Box(contentAlignment = Alignment.TopStart) {
                val moreIcon = painterResource(R.drawable.ic_more)
                // Keyed only on menuId, so a new menuId builds a new setter.
                val menuToggle = remember(menuId) { ContentTabSetMenuKey(menuId, menuKey) }
                Icon(
                    moreIcon,
                    stringResource(R.string.cd_menu),
                    Modifier
                        .size(18.dp)
                        .clickable(onClick = menuToggle),
                    LocalPelvevexColors.current.textSecondary,
                )
                // No keys: the dismiss handler is built once and stays bound to the first menuKey.
                val menuDismiss = remember { ContentTabClearMenuKey(menuKey) }
                // A message with id 7 and link "a" gets menuId "7:a", so its menu opens only while
                // menuKey.value equals "7:a".
                ItemMenu(
                    m = m,
                    expanded = menuKey.value == menuId,
                    onDismiss = menuDismiss,
                    actions = actions,
                )
            }
        }
    }
    // The 1dp divider starts at 68dp, which is 16dp padding, the 40dp tile and the 12dp spacer, so
    // it lines up under the text column when select mode is off.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(start = 68.dp)
            .height(1.dp)
            .background(LocalPelvevexColors.current.border.copy(alpha = 0.35f)),
    )
}
