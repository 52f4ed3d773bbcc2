/*
 * Shared building blocks for the direct-chats and groups lists: row keys, folder counts, the
 * flattened display order, drag reordering, the row composables and the folder dialogs.
 * chatsDisplayRows builds one mixed List<Any>: pinned rows first, then folders sorted by pin and
 * position, each open folder followed by its own rows, then the rows outside any folder. keyOf and
 * chatsScreenGroupKey give each entry of that list its lazy-list key. On a drag end, commitDrag or
 * gCommitDrag reads the dragged key and pixel offset and passes them to commitReorder, which works
 * out the target index and sends the new sibling order to the view model. Every row composable
 * draws through ChatsListRow and keeps its own remembered menu-open flag.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ChatSummaryDto
import ru.pelvevex.app.data.auth.FolderDto
import ru.pelvevex.app.data.auth.FoundGroupDto
import ru.pelvevex.app.data.auth.GroupCatalogDto
import ru.pelvevex.app.data.auth.GroupSummaryDto
import ru.pelvevex.app.ui.theme.LocalPelvevexColors
import kotlin.math.roundToInt

/** Country/city filter of the group catalog; null means any. */
data class CatalogFilterState(val countryCode: String? = null, val cityId: String? = null)

/** Lazy-list key of a direct-chats row: folders and chats never share a key. */
internal fun keyOf(row: Any): String = when (row) {
    is FolderDto -> "f${row.id}"
    is ChatSummaryDto -> "c${row.chatId}"
    else -> row.toString()
}

/** Lazy-list key of a groups row. */
internal fun chatsScreenGroupKey(row: Any): String = when (row) {
    is FolderDto -> "gf${row.id}"
    is GroupSummaryDto -> "g${row.chatId}"
    else -> row.toString()
}

/**
 * Receiver form of chatsScreenGroupKey, so a groups row gets the same "gf"/"g" key whether it is
 * keyed here or by the list.
 */
internal fun Any.gKeyOf(): String = chatsScreenGroupKey(this)

/**
 * Compares folderId with the given id, so chats whose folderId is null are never counted in any
 * folder.
 */
internal fun folderChats(chats: List<ChatSummaryDto>, folderId: Long) = chats.filter { it.folderId == folderId }
/**
 * Sum of the unread counts of the folder's chats; 0 for an empty folder. For example, chats with
 * 2, 0 and 5 unread give 7.
 */
internal fun folderUnread(chats: List<ChatSummaryDto>, folderId: Long) = folderChats(chats, folderId).sumOf { it.unread }
/**
 * Group counterpart of folderChats, written as a receiver on the group list.
 */
internal fun List<GroupSummaryDto>.gFolderGroups(folderId: Long) = filter { it.folderId == folderId }
/**
 * Group counterpart of folderUnread; 0 when no group is in the folder.
 */
internal fun List<GroupSummaryDto>.gFolderUnread(folderId: Long) = gFolderGroups(folderId).sumOf { it.unread }

/** Folders first by pin, then by position; each open folder is followed by its rows. */
internal fun <T : Any> chatsDisplayRows(folders: List<FolderDto>, pinned: List<T>, root: List<T>, inFolder: (Long) -> List<T>): List<Any> =
    pinned + folders.sortedWith(compareByDescending<FolderDto> { it.pinned }.thenBy { it.position })
        .flatMap { f -> listOf(f) + if (f.collapsed) emptyList() else inFolder(f.id) } + root

/** Moves the dragged row by the dragged distance in rows; saves the new order of its siblings. */
private fun commitReorder(ls: LazyListState, rows: List<Any>, key: Any?, delta: Float, keyOf: (Any) -> Any, vm: ChatsListViewModel) {
    // The dragged row is found by comparing keys; if no row has that key (for example, the list
    // changed during the drag), nothing is saved.
    val from = rows.indexOfFirst { keyOf(it) == key }.takeIf { it >= 0 } ?: return
    // The step is the mean pixel size of the rows now on screen. An empty visible list averages to
    // NaN, which fails the > 0 test, so the move is dropped and never divides by zero.
    val h = ls.layoutInfo.visibleItemsInfo.map { it.size }.average().takeIf { it > 0 } ?: return
    // The offset is turned into whole rows and clamped to the list. Example: a 130 px drag over 60
    // px rows gives 2.17, which rounds to 2, so a row at index 3 goes to 5; a drag past either end
    // stops at the first or last index.
    val to = (from + (delta / h).roundToInt()).coerceIn(0, rows.lastIndex)
    // A drag shorter than half a row rounds to 0 and saves nothing.
    if (to == from) return
    // After removeAt(from), add(to, …) puts the row at index to of the final list, whichever way
    // it moved.
    val moved = rows.toMutableList().apply { add(to, removeAt(from)) }
    // The kind and folder of the original row decide what is saved. Folders send the order of all
    // folders. Chats and groups send only the ids of rows of the same kind with the same folderId,
    // so rows of other kinds or folders in between do not enter the saved order. Any other row
    // type saves nothing.
    when (val r = rows[from]) {
        is FolderDto -> vm.reorderFolders(moved.filterIsInstance<FolderDto>().map { it.id })
        is ChatSummaryDto -> vm.reorderChats(r.folderId, moved.filterIsInstance<ChatSummaryDto>().filter { it.folderId == r.folderId }.map { it.chatId })
        is GroupSummaryDto -> vm.reorderGroups(r.folderId, moved.filterIsInstance<GroupSummaryDto>().filter { it.folderId == r.folderId }.map { it.chatId })
    }
}

/**
 * Reads the drag key and offset at call time, so it must run before the drag state is reset. It
 * matches rows by the direct-chat keys ("f…"/"c…") that the list was keyed with.
 */
internal fun commitDrag(
    ls: LazyListState, rows: List<Any>, dragKey: MutableState<String?>, dragDelta: MutableState<Float>,
    folders: List<FolderDto>, vm: ChatsListViewModel, pinned: List<ChatSummaryDto>, root: List<ChatSummaryDto>, visible: List<ChatSummaryDto>,
) = commitReorder(ls, rows, dragKey.value, dragDelta.value, ::keyOf, vm)

/**
 * Same as commitDrag, but matches with the group keys ("gf…"/"g…"). With keyOf instead, no group
 * row would match and the drag would save nothing.
 */
internal fun gCommitDrag(
    ls: LazyListState, rows: List<Any>, dragKey: MutableState<String?>, dragDelta: MutableState<Float>,
    folders: List<FolderDto>, vm: ChatsListViewModel, pinned: List<GroupSummaryDto>, root: List<GroupSummaryDto>, visible: List<GroupSummaryDto>,
) = commitReorder(ls, rows, dragKey.value, dragDelta.value, ::chatsScreenGroupKey, vm)

// The drag state of a list: the dragged row's key, its offset, and whether a drag runs.
internal fun MutableState<String?>.setDragKey(key: String?) { value = key }
internal fun MutableState<Float>.setDragDelta(delta: Float) { value = delta }
internal fun MutableState<Float>.dragDelta(): Float = value
internal fun setDragging(state: MutableState<Boolean>, dragging: Boolean) { state.value = dragging }

/** Long-press drag on a group row's handle. */
internal fun ChatsRowDragHandler(
    k: String, dragKey: MutableState<String?>, dragDelta: MutableState<Float>, ls: LazyListState, rows: List<Any>,
    folders: List<FolderDto>, vm: ChatsListViewModel, pinned: List<GroupSummaryDto>, root: List<GroupSummaryDto>, visible: List<GroupSummaryDto>,
): suspend PointerInputScope.() -> Unit = { detectChatsDrag(k, dragKey, dragDelta, ls, rows, folders, vm, pinned, root, visible) }

/** "12:30" for today, else "dd.MM"; blank for a missing or unreadable time. */
internal fun chatsListTime(iso: String?): String = runCatching {
    // Only the first 19 characters are read (date, 'T', time to the second), so fractions or an
    // offset after the seconds are ignored. The parser reads the text as UTC.
    val f = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
    // A null time throws on !! and a string the pattern cannot read throws in parse. runCatching
    // turns both into the blank default.
    val d = f.parse(iso!!.take(19))!!
    // The day key and both output patterns use the device's default time zone, so "today" is
    // compared on the local day of the UTC instant.
    val day = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US)
    // When the message's local day equals the current local day, the result is "HH:mm"; otherwise
    // it is "dd.MM" with no year.
    java.text.SimpleDateFormat(if (day.format(d) == day.format(java.util.Date())) "HH:mm" else "dd.MM", java.util.Locale.US).format(d)
}.getOrDefault("")

/**
 * Maps a chat summary to the row model. A blank peer name falls back to the peer's id. The "you"
 * prefix is added only when the last message is the user's own and has a body. A null body gives
 * an empty preview, and the time goes through chatsListTime.
 */
internal fun ChatSummaryDto.toRowUi(youPrefix: String, blocked: Boolean) = ChatRowUi(
    chatId = chatId, name = peerName.ifBlank { peerPelvevexId }, pelvevexId = peerPelvevexId, avatarUrl = peerAvatarUrl,
    last = AnnotatedString((if (lastMine && lastBody != null) youPrefix else "") + lastBody.orEmpty()),
    time = chatsListTime(lastAt), unread = unread, mine = lastMine, pinned = pinned, muted = muted,
    blocked = blocked, read = read, mutedUntil = mutedUntil,
)

/**
 * Small muted caption spanning the width, used as the title line in the folder dialogs below.
 */
@Composable
internal fun SectionHeader(text: String) {
    Text(text, color = LocalPelvevexColors.current.textMuted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp))
}

/** Avatar, title with time, and a second line with an unread badge: the shape of every list row. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ChatsListRow(
    title: String, avatarUrl: String?, subtitle: AnnotatedString, time: String = "", unread: Int = 0, muted: Boolean = false,
    onClick: () -> Unit, onLongClick: (() -> Unit)? = null, onAvatar: (() -> Unit)? = null, menu: @Composable () -> Unit = {},
) {
    // Palette of the current theme, read once for all texts and the badge.
    val c = LocalPelvevexColors.current
    // The Box lets menu() be composed as a sibling of the row, so the dropdown is anchored to the
    // row's area.
    Box {
        // The click area covers the whole row. With onLongClick null, a long press does nothing
        // extra.
        Row(Modifier.fillMaxWidth().combinedClickable(onClick = onClick, onLongClick = onLongClick).padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically) {
            // The avatar takes its own tap only when onAvatar is given; otherwise a tap on it goes
            // to the row's onClick.
            ChatAvatar(title, 48.dp, avatarUrl, if (onAvatar != null) Modifier.clickable(onClick = onAvatar) else Modifier)
            Spacer(Modifier.width(12.dp))
            // The text column takes all width left after the 48 dp avatar and the 12 dp gap.
            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The title takes the remaining width and is cut with an ellipsis, so the time
                    // on its right keeps its full width.
                    Text(title, color = c.textPrimary, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                    Text(time, color = c.textMuted, fontSize = 12.sp)
                }
                // The second line holds the preview and, when there is one, the unread badge.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The preview is one line and is cut before the badge, as with the title.
                    Text(subtitle, color = c.textSecondary, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                    // The badge appears only for a count above 0. A muted row draws it in the
                    // muted colour instead of the primary one.
                    if (unread > 0) Text(unread.toString(), color = c.textPrimary, fontSize = 11.sp,
                        modifier = Modifier.clip(CircleShape).background(if (muted) c.textMuted else c.primary).padding(horizontal = 7.dp, vertical = 2.dp))
                }
            }
        }
        // The menu slot is drawn last, over the row. Its default is empty, so rows without a menu
        // pass nothing.
        menu()
    }
}

/**
 * Visibility follows open. The dropdown sets it back to false only on an outside dismiss; an item
 * click just runs its action.
 */
@Composable
internal fun ChatsRowMenu(open: MutableState<Boolean>, items: List<Pair<String, () -> Unit>>) {
    // Dismissing outside the menu closes it without running any action.
    DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
        // One entry per (label, action) pair, shown in list order.
        items.forEach { (label, action) -> DropdownMenuItem(text = { Text(label) }, onClick = action) }
    }
}

/** A direct chat in the list, with its long-press menu (pin, sound, folder, delete). */
@Composable
internal fun ChatsChatRow(
    row: ChatRowUi, onOpen: () -> Unit, onOpenPage: () -> Unit, onPin: () -> Unit, onMute: () -> Unit, onMove: () -> Unit, onDelete: () -> Unit,
) {
    // Per-row menu flag, remembered so it survives recomposition of this row.
    val menu = remember { mutableStateOf(false) }
    // A long press opens the menu, and the avatar tap goes to the peer's page.
    ChatsListRow(row.name, row.avatarUrl, row.last, row.time, row.unread, row.muted, onOpen, { menu.value = true }, onOpenPage) {
        ChatsRowMenu(menu, listOf(
            stringResource(if (row.pinned) R.string.action_unpin else R.string.action_pin) to ChatRowPinAction(onPin, menu),
            stringResource(if (row.muted) R.string.action_sound_on else R.string.action_sound_off) to ChatRowMuteAction(onMute, menu),
            stringResource(R.string.action_move_to_folder) to ChatRowMoveAction(onMove, menu),
            stringResource(R.string.action_delete_chat) to ChatRowDeleteAction(onDelete, menu),
        ))
    }
}

/** A group in the list; its menu pins, mutes or moves it. */
@Composable
internal fun GroupRow(g: GroupSummaryDto, onOpen: () -> Unit, onPin: () -> Unit, onMute: () -> Unit, onMoveToFolder: () -> Unit) {
    // Per-row menu flag, as in ChatsChatRow.
    val menu = remember { mutableStateOf(false) }
    // Builds "sender: body" only when both are present. A sender with no body gives an empty
    // preview, and a body with no sender is shown alone. For example, null sender with body "hi"
    // gives "hi".
    val last = listOfNotNull(g.lastSenderName?.takeIf { g.lastBody != null }?.let { "$it: " }, g.lastBody).joinToString("")
    // No avatar callback is passed, so a tap on the avatar opens the group like the rest of the
    // row.
    ChatsListRow(g.title, g.avatarUrl, AnnotatedString(last), chatsListTime(g.lastAt), g.unread, g.muted, onOpen, { menu.value = true }) {
        ChatsRowMenu(menu, listOf(
            stringResource(if (g.pinned) R.string.action_unpin else R.string.action_pin) to ChatsScreenGroupRowMenuPinLambda(onPin, menu),
            stringResource(if (g.muted) R.string.action_sound_on else R.string.action_sound_off) to ChatsScreenGroupRowMenuMuteLambda(onMute, menu),
            stringResource(R.string.action_move_to_folder) to ChatsScreenGroupRowMenuMoveLambda(onMoveToFolder, menu),
        ))
    }
}

@Composable
internal fun FoundGroupRow(g: FoundGroupDto, onClick: () -> Unit) =
    ChatsListRow(g.title, g.avatarUrl, AnnotatedString(g.alias?.let { "@$it" }.orEmpty()), onClick = onClick)

/**
 * Catalog entry whose second line is "country, city", skipping whichever is null; with both null
 * the line is empty.
 */
@Composable
internal fun CatalogGroupRow(g: GroupCatalogDto, onClick: () -> Unit) =
    ChatsListRow(g.title, g.avatarUrl, AnnotatedString(listOfNotNull(g.country, g.city).joinToString(", ")), onClick = onClick)

/** A folder header: tap folds/unfolds it, long press opens its menu. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun FolderRow(folder: FolderDto, groupCount: Int, unread: Int, busy: Boolean, onOpen: () -> Unit, onMenu: () -> Unit) {
    // Theme palette for the folder header.
    val c = LocalPelvevexColors.current
    // While busy, both tap and long press are disabled.
    Row(Modifier.fillMaxWidth().combinedClickable(enabled = !busy, onClick = onOpen, onLongClick = onMenu).padding(horizontal = 12.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // The arrow shows the folded state: ▸ when collapsed, ▾ when open. The name is greyed
        // while busy.
        Text((if (folder.collapsed) "▸ " else "▾ ") + folder.name, color = if (busy) c.textMuted else c.textPrimary,
            fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        // Shows the row count, plus " · unread" only when something is unread. For example, 5 rows
        // with 3 unread show "5 · 3", and 5 with none show "5".
        Text(if (unread > 0) "$groupCount · $unread" else "$groupCount", color = c.textMuted, fontSize = 12.sp)
    }
}

/** Folder choice for a chat or group: no folder, an existing one, or a new one. */
@Composable
internal fun MoveToFolderDialog(folders: List<FolderDto>, onPick: (Long?) -> Unit, onCreateNew: () -> Unit, onDismiss: () -> Unit) {
    // Plain dialog; a dismiss from outside calls onDismiss.
    androidx.compose.ui.window.Dialog(onDismissRequest = onDismiss) {
        // Rounded card in the theme surface colour that holds the header and the choices.
        Column(Modifier.clip(MaterialTheme.shapes.large).background(MaterialTheme.colorScheme.surface).padding(vertical = 8.dp)) {
            SectionHeader(stringResource(R.string.action_move_to_folder))
            // The "no folder" entry comes first; its action is built from onDismiss and onPick.
            DropdownMenuItem(text = { Text(stringResource(R.string.folder_none)) }, onClick = MoveToFolderNoneAction(onDismiss, onPick))
            // One entry per existing folder, in the given list order, each with its own pick
            // action.
            folders.forEach { f -> DropdownMenuItem(text = { Text(f.name) }, onClick = MoveToFolderPickAction(onDismiss, onPick, f)) }
            // The last entry leads to creating a folder instead of picking one.
            DropdownMenuItem(text = { Text(stringResource(R.string.folder_create_new)) }, onClick = MoveToFolderCreateAction(onDismiss, onCreateNew))
        }
    }
}

/** A folder's "add chats" sheet: [rows] lists the chats or groups to tick, the button adds the ticked ones. */
@Composable
internal fun FolderAddSheet(title: String, rows: (LazyListScope) -> Unit, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Dialog that closes through onDismiss on an outside tap or back.
    androidx.compose.ui.window.Dialog(onDismissRequest = onDismiss) {
        // Card with the same shape and colour as MoveToFolderDialog.
        Column(Modifier.clip(MaterialTheme.shapes.large).background(MaterialTheme.colorScheme.surface).padding(vertical = 8.dp)) {
            // Header line with the sheet's title.
            SectionHeader(title)
            // With fill = false, the list is only as tall as its rows but never taller than the
            // space left, so the Add button below stays on screen for long lists.
            LazyColumn(Modifier.weight(1f, fill = false), content = rows)
            // The Add button sits at the right end under the list and calls onConfirm; it does not
            // close the dialog by itself.
            androidx.compose.material3.TextButton(onConfirm, Modifier.align(Alignment.End).padding(horizontal = 8.dp)) { Text(stringResource(R.string.action_add)) }
        }
    }
}

/** Asks for a folder name (new folder or rename). */
@Composable
internal fun FolderNameDialog(title: String, initial: String, onConfirm: (String) -> Unit, onDismiss: () -> Unit) {
    // Seeded from initial only on first composition; later changes to initial do not reset the
    // field.
    val name = remember { mutableStateOf(initial) }
    androidx.compose.material3.AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { androidx.compose.material3.OutlinedTextField(name.value, FolderNameDialogNameChange(name), singleLine = true) },
        confirmButton = { androidx.compose.material3.TextButton(FolderNameDialogConfirmAction(onConfirm, name), enabled = name.value.isNotBlank()) { Text("OK") } },
        dismissButton = { androidx.compose.material3.TextButton(onDismiss) { Text(stringResource(R.string.action_cancel)) } },
    )
}
