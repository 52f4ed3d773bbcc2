/*
 * Shows a chat's shared media by type, one pager page for each entry in TABS. Every type keeps its
 * loaded items, its server total and an in-flight flag in snapshot maps. A page asks for more when
 * it is first shown and when a row near its end is composed, and each request appends CONTENT_PAGE
 * items from the current count. An epoch counter drops answers that arrive after the caches were
 * reset. ItemActions carries the chat screen's handlers, which ItemMenu reaches through wrappers
 * that also close the menu. Selected ids live in ChatMedia, and while any are selected the top bar
 * offers sharing them instead of the title.
 */
package ru.pelvevex.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.annotation.StringRes
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/** One tab of the chat's content screen: the server's content type and its title. */
internal class ContentTab(val type: String, @StringRes val title: Int)

/** The content screen's tabs in pager order; photos, videos and video notes are grids. */
internal val TABS = listOf(
    ContentTab("photo", R.string.content_photos), ContentTab("video", R.string.content_video),
    ContentTab("file", R.string.attach_files), ContentTab("voice", R.string.content_audio),
    ContentTab("note", R.string.content_video_notes), ContentTab("link", R.string.content_links),
)

/** Items asked for per page of a tab. */
private const val CONTENT_PAGE = 60

/** What a content item's menu and buttons do; the chat screen fills them in. */
internal class ItemActions(
    val copy: (Msg) -> Unit,
    val delete: (Msg) -> Unit,
    val forward: (Msg) -> Unit,
    val inChat: (Msg) -> Unit,
    val info: (Msg) -> Unit,
    val reply: (Msg) -> Unit,
    val save: (Msg) -> Unit,
    val select: (Msg) -> Unit,
    val share: (Msg) -> Unit,
) {
    /** The download button saves the item, as the menu's save does. */
    val onDownload: (Msg) -> Unit get() = save
}

/** A content item's menu; every entry closes it first. */
@Composable
internal fun ItemMenu(m: Msg, expanded: Boolean, onDismiss: () -> Unit, actions: ItemActions) {
    // Each entry is wired through its own wrapper, which is given the dismiss callback, the
    // actions and the item.
    DropdownMenu(expanded = expanded, onDismissRequest = onDismiss) {
        MsgMenuItem(stringResource(R.string.content_in_chat), R.drawable.ic_nav_chats, onClick = ItemMenuInChat(onDismiss, actions, m))
        MsgMenuItem(stringResource(R.string.action_reply), R.drawable.ic_edit, onClick = ItemMenuReply(onDismiss, actions, m))
        MsgMenuItem(stringResource(R.string.action_forward), R.drawable.ic_forward, onClick = ItemMenuForward(onDismiss, actions, m))
        MsgMenuItem(stringResource(R.string.action_share), R.drawable.ic_share, onClick = ItemMenuShare(onDismiss, actions, m))
        MsgMenuItem(stringResource(R.string.action_copy), R.drawable.ic_copy, onClick = ItemMenuCopy(onDismiss, actions, m))
        // Save appears only for items that have a media URL; the text-only entries are always
        // offered.
        if (m.mediaUrl.isNotBlank()) MsgMenuItem(stringResource(R.string.action_save), R.drawable.ic_download, onClick = ItemMenuSave(onDismiss, actions, m))
        MsgMenuItem(stringResource(R.string.action_select), R.drawable.ic_check, onClick = ItemMenuSelect(onDismiss, actions, m))
        MsgMenuItem(stringResource(R.string.action_info), R.drawable.ic_info, onClick = ItemMenuInfo(onDismiss, actions, m))
        // The danger flag marks delete as the destructive entry.
        MsgMenuItem(stringResource(R.string.action_delete), R.drawable.ic_delete, danger = true, onClick = ItemMenuDelete(onDismiss, actions, m))
    }
}

/** The selection mark of a content item: filled with a tick when [checked]. */
@Composable
internal fun SelectDot(checked: Boolean, modifier: Modifier = Modifier) {
    val c = LocalPelvevexColors.current
    // When checked, the dot is filled and bordered in the primary colour. When unchecked, it is
    // the surface colour with a muted border.
    Box(
        modifier.size(22.dp).clip(CircleShape).background(if (checked) c.primary else c.surface).border(1.5.dp, if (checked) c.primary else c.textMuted, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        if (checked) Icon(painterResource(R.drawable.ic_check), null, Modifier.size(14.dp), tint = MaterialTheme.colorScheme.onPrimary)
    }
}

/** A grid cell's picture, cropped to fill it. */
@Composable
internal fun Thumb(url: String, modifier: Modifier = Modifier) {
    // The null content description leaves the thumbnail to the cell around it for accessibility.
    AsyncImage(model = url, contentDescription = null, modifier = modifier, contentScale = ContentScale.Crop)
}

/** A file's size in KB or MB; empty when unknown. */
@Composable
internal fun formatFileSize(bytes: Long): String = when {
    // A size of zero or less means the size is unknown and shows nothing.
    bytes <= 0 -> ""
    // Integer division and maxOf together round any small file up to at least 1 KB: 500 bytes
    // shows as 1 KB and 5000 bytes as 4 KB.
    bytes < 1024 * 1024 -> stringResource(R.string.size_kb, maxOf(1L, bytes / 1024))
    else -> stringResource(R.string.size_mb, "%.1f".format(bytes / 1024.0 / 1024.0))
}

/** Asks for the next page once a row near the end of [items] is composed. */
@Composable
internal fun ContentTabReachEnd(hasMore: Boolean, loadingMore: Boolean, items: List<Msg>, onNeedMore: () -> Unit, index: Int) {
    // With 60 items, rows 54 to 59 trigger. The effect is keyed on items.size, so a row already
    // composed fires again only after the list has grown. A list shorter than 6 makes every row
    // qualify.
    if (hasMore && !loadingMore && index >= items.size - 6) LaunchedEffect(items.size) { onNeedMore() }
}

/** Loads tab [t]'s next page after what [cache] holds, unless one is on its way. */
internal fun loadMore(cache: SnapshotStateMap<String, List<Msg>>, loading: SnapshotStateMap<String, Boolean>, loadContent: (String, Int, Int) -> Unit, t: String) {
    // Returning while the flag is set keeps two rows near the end from sending the same page
    // twice.
    if (loading[t] == true) return
    loading[t] = true
    // The offset is the number of items already cached, so the first request starts at 0, the
    // second at 60, and so on.
    loadContent(t, cache[t]?.size ?: 0, CONTENT_PAGE)
}

/**
 * The chat's photos, videos, files, voice messages, video notes and links, a tab each, loaded page
 * by page from the server. A tap opens an item ([onOpen]); its menu acts through [actions]; a
 * selection is shared at once.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ChatContentScreen(m: ChatMedia, actions: ItemActions, onOpen: (Msg) -> Unit) {
    val vm = m.vm
    val ctx = LocalContext.current
    val clip = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    // These are keyed by content type; a missing key means that type has not been loaded since the
    // last reset.
    val cache = remember { mutableStateMapOf<String, List<Msg>>() }
    val loading = remember { mutableStateMapOf<String, Boolean>() }
    val totals = remember { mutableStateMapOf<String, Int>() }
    val menuKey = remember { mutableStateOf<String?>(null) }
    // The counter is raised on every reset. A request remembers the value at its start and
    // discards its answer if the value has changed.
    val epoch = remember { mutableStateOf(0) }
    val selected = m.contentSelected
    // Select mode is derived entirely from the selection, so clearing the ids is what leaves it.
    val selectMode = selected.isNotEmpty()
    val pager = rememberPagerState(pageCount = PagerPageCount)
    // The epoch is read when the request is made, not when it finishes.
    val loadContent: (String, Int, Int) -> Unit = { t, offset, limit ->
        val e = epoch.value
        scope.launch {
            // A null result leaves the cache and total as they were. A stale answer is dropped, so
            // it cannot append to a freshly cleared list.
            vm.loadContent(t, offset, limit)?.let { (items, total) -> if (e == epoch.value) { cache[t] = cache[t].orEmpty() + items; totals[t] = total } }
            // The flag is cleared even after a null result so that a later scroll can retry; after
            // a reset the map is already empty.
            if (e == epoch.value) loading[t] = false
        }
    }
    // remove returns false when the id was absent, and in that case it is added, so each tap flips
    // the item's selection.
    val toggle: (Msg) -> Unit = { if (!selected.remove(it.id)) selected.add(it.id) }
    // Back leaves select mode first, then the screen.
    val back: () -> Unit = { if (selectMode) selected.clear() else m.content.value = false }
    // A sent or deleted message changes what the tabs hold: they load again.
    LaunchedEffect(vm.messages.size) { epoch.value++; cache.clear(); totals.clear(); loading.clear() }
    BackHandler(onBack = back)
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).statusBarsPadding().eatTouches()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = back) {
                Icon(painterResource(R.drawable.ic_arrow_back), stringResource(R.string.action_back), tint = MaterialTheme.colorScheme.onBackground)
            }
            Text(
                if (selectMode) stringResource(R.string.selected_count, selected.size) else m.name,
                Modifier.weight(1f), color = MaterialTheme.colorScheme.onBackground, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, maxLines = 1,
            )
            // The messages are gathered from every cached tab, with one copy kept per id. Items
            // without a media URL are still passed along but add no URL to share.
            if (selectMode) IconButton(onClick = {
                val sel = cache.values.flatten().distinctBy { it.id }.filter { it.id in selected }
                scope.launch { ShareSelectionAction(sel.map { it.mediaUrl }.filter { it.isNotBlank() }, ctx, sel, m.toast)() }
            }) { Icon(painterResource(R.drawable.ic_share), stringResource(R.string.action_share), tint = MaterialTheme.colorScheme.onBackground) }
        }
        // The tab row follows the pager, and a tap on a tab scrolls the pager, so the two stay in
        // step.
        ScrollableTabRow(selectedTabIndex = pager.currentPage, edgePadding = 8.dp) {
            TABS.forEachIndexed { i, tab ->
                Tab(selected = pager.currentPage == i, onClick = { scope.launch { pager.animateScrollToPage(i) } }, text = { Text(stringResource(tab.title)) })
            }
        }
        HorizontalPager(pager, Modifier.weight(1f).fillMaxWidth()) { page ->
            val t = TABS[page].type
            val items = cache[t].orEmpty()
            // More is assumed until the server's total is known; with 60 of 137 loaded it is true,
            // and with 137 of 137 it is false.
            val hasMore = totals[t]?.let { items.size < it } ?: true
            val loadingMore = loading[t] == true
            // The launcher is rebuilt only when the page's type changes.
            val onNeedMore = remember(t) { LoadMoreLauncher(scope, t, cache, loading, loadContent) }
            // The keys include the null check and the epoch, so the first page loads on a first
            // visit and again after the reset empties the cache.
            LaunchedEffect(t, cache[t] == null, epoch.value) { if (cache[t] == null) onNeedMore() }
            when (t) {
                "photo", "video", "note" -> Box(Modifier.fillMaxSize()) {
                    val grid = rememberLazyGridState()
                    // Photos, videos and notes are shown as three-column grids; the fast scroller
                    // is given the same column count and labels its thumb with the month and year
                    // of the item at its position.
                    LazyVerticalGrid(GridCells.Fixed(3), Modifier.fillMaxSize(), grid) {
                        itemsIndexed(items, key = MsgIdKey) { i, _ ->
                            ContentTabGridItem(i, items, selected, selectMode, toggle, onOpen, hasMore, loadingMore, items, onNeedMore, menuKey, t, actions)
                        }
                    }
                    FastScroller(grid, items.size, 3, label = { monthYearOf(ctx, items[it].dateFull) })
                }
                "link" -> LazyColumn(Modifier.fillMaxSize()) {
                    // Links are keyed by LinkMsgKey rather than the key the grids use.
                    itemsIndexed(items, key = LinkMsgKey) { i, _ ->
                        MessageRow(i, items, items, selected, selectMode, toggle, onOpen, hasMore, loadingMore, onNeedMore, menuKey, clip, ctx, actions)
                    }
                }
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    // The row renderer is built once each time the list content runs and is then
                    // applied to each index.
                    val row = ContentTabItem(items, selected, selectMode, toggle, onOpen, hasMore, loadingMore, items, onNeedMore, menuKey, t, actions)
                    itemsIndexed(items, key = MessageIdKey) { i, _ -> row(this, i) }
                }
            }
        }
    }
}
