/*
 * Draws the text side of a chat: the selection bar, the search bar, the activity calendar, the
 * pinned-messages screen, the info and bulk-delete dialogs, and the composer field. All of them
 * share one ChatTextState, whose flags decide which of these is showing. The selection bar only
 * sets showBulkDelete, and ChatTextOverlays then deletes whatever tx.selected holds. Search hits
 * and pinned rows report a message id through onJump, while a calendar day is first turned into an
 * anchor id by vm.messageAtDay. jumpAndBlink scrolls to that id and drives blink, hlMsg and hlDay
 * for the length of one fade.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ForwardBus
import ru.pelvevex.app.ui.theme.LocalPelvevexColors
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale
import kotlin.math.roundToInt

/** The chat's text-side UI state: selection, search, calendar, pinned list, info, jump highlight. */
internal class ChatTextState {
    /**
     * True while the chat is in multi-select; it is cleared together with selected by
     * pinnedMessagesExitSelect.
     */
    val selectMode = mutableStateOf(false)
    /**
     * Ids of the chosen messages, in the order they were added; the bulk-delete dialog counts and
     * deletes exactly these ids.
     */
    val selected = mutableStateListOf<Int>()
    val searching = mutableStateOf(false)
    val search = mutableStateOf("")
    val showCalendar = mutableStateOf(false)
    val showPinned = mutableStateOf(false)
    val showBulkDelete = mutableStateOf(false)
    val showFormat = mutableStateOf(false)
    /**
     * The message whose info dialog is open; null closes the dialog.
     */
    val info = mutableStateOf<Msg?>(null)
    /**
     * Day key of the row being highlighted; jumpAndBlink sets it only for date jumps and resets it
     * to null when the fade ends.
     */
    val hlDay = mutableStateOf<String?>(null)
    /**
     * Id of the message being highlighted; it is non-null only while the blink animation runs.
     */
    val hlMsg = mutableStateOf<Int?>(null)
    /**
     * Highlight strength: snapped to 1 and faded to 0 over 1500 ms on each jump.
     */
    val blink = Animatable(0f)
}

/** ChatUi under the name the pin fragments use. */
internal typealias ChatUiState = ChatUi

/**
 * Reads ui.value, so a composable that calls this recomposes when the state changes.
 */
internal fun uiState(ui: State<ChatUiState>): ChatUiState = ui.value
internal fun <T> setMenuId(menuId: MutableState<T>, value: T) { menuId.value = value }
internal fun setToast(toast: MutableState<String?>, text: String?) { toast.value = text }
internal fun setReplyTo(replyTo: MutableState<Msg?>, value: Msg?) { replyTo.value = value }

/** Markup tags removed, entities decoded: the text a share or a search sees. */
internal fun stripMarkup(text: String): String = if (hasRich(text)) richMarkupToPlain(text) else text

/** The system share sheet for [text]; false when nothing could take it. */
internal fun shareText(context: Context, text: CharSequence): Boolean = runCatching {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text.toString())
    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity; without it
    // that call throws.
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}.isSuccess

/** Whether the current user may pin or unpin [m]: admins (anyone in a 1:1 chat) always, members where allowed and not an admin's pin. */
internal fun canTogglePin(iAmAdmin: Boolean, ui: State<ChatUi>, m: Msg): Boolean = iAmAdmin || ui.value.membersCanPin && pinnedListCanUnpin(false, m)

/** Whether [m] may be unpinned from the pinned list: admins any, others their own pins and non-admin pins. */
internal fun pinnedListCanUnpin(isAdmin: Boolean, m: Msg): Boolean = isAdmin || m.pinnedByMe || !m.pinnedByAdmin

/** Page [p] of the pinned list: 0 — pinned by admins, otherwise by members. */
internal fun sectionOf(items: List<Msg>, p: Int): List<Msg> = items.filter { it.pinnedByAdmin == (p == 0) }

/**
 * Ends select mode; the selection bar's cancel, copy and forward actions and the bulk delete all
 * finish through here.
 */
internal fun pinnedMessagesExitSelect(selected: SnapshotStateList<Int>, selectMode: MutableState<Boolean>) {
    selected.clear(); selectMode.value = false
}

/** Scrolls the list to the row holding message [id] and blinks it (or its day when [byDate]). */
internal fun jumpAndBlink(
    scope: CoroutineScope, rows: State<List<ChatRow>>, listState: LazyListState,
    blink: Animatable<Float, AnimationVector1D>, hlDay: MutableState<String?>, hlMsg: MutableState<Int?>,
    id: Int, byDate: Boolean = false,
) {
    // Each row can hold several messages, so the row is found by scanning its msgs; an id outside
    // the loaded rows gives -1 and nothing happens.
    val i = rows.value.indexOfFirst { r -> r.msgs.any { it.id == id } }
    if (i < 0) return
    // The steps run in sequence in one coroutine: first the scroll, then the highlight, then the
    // fade, then the reset.
    scope.launch {
        listState.animateScrollToItem(i)
        // The day key comes from the first message of the target row, read from rows again after
        // the scroll has finished.
        if (byDate) hlDay.value = rows.value.getOrNull(i)?.first?.dayKey?.toString()
        hlMsg.value = id
        // Snapping to 1 before animating makes the blink start at full strength even if an earlier
        // fade is still running.
        blink.snapTo(1f)
        blink.animateTo(0f, tween(1500))
        // Both highlights clear only after animateTo returns, so they last about 1500 ms.
        hlMsg.value = null; hlDay.value = null
    }
}

/** The bar over the header in select mode: count, copy, forward, delete. */
@Composable
internal fun ChatSelectionBar(vm: ChatViewModel, tx: ChatTextState, onForward: () -> Unit, onCopy: (String) -> Unit) {
    val ctx = LocalContext.current
    val c = LocalPelvevexColors.current
    // Built from vm.messages in list order, not in tap order; selected ids that are not in the
    // loaded messages are left out of copy and forward.
    val sel = vm.messages.filter { it.id in tx.selected }
    Row(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.background).statusBarsPadding().padding(horizontal = 4.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { pinnedMessagesExitSelect(tx.selected, tx.selectMode) }) {
            Icon(painterResource(R.drawable.ic_close), stringResource(R.string.action_cancel), tint = c.textSecondary)
        }
        Text(stringResource(R.string.selected_count, tx.selected.size), Modifier.weight(1f), color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        // MsgShareText(ctx) turns each message into text and the results are joined with newlines;
        // sel was built before the click, so clearing the selection afterwards does not change it.
        IconButton(onClick = { onCopy(sel.joinToString("\n", transform = MsgShareText(ctx))); pinnedMessagesExitSelect(tx.selected, tx.selectMode) }) {
            Icon(painterResource(R.drawable.ic_copy), stringResource(R.string.action_copy), tint = c.textSecondary)
        }
        // ForwardBus receives the ids as Long together with the joined copyText before onForward
        // runs.
        IconButton(onClick = {
            ForwardBus.set(sel.map { it.id.toLong() }, sel.joinToString("\n") { copyText(it, ctx) })
            pinnedMessagesExitSelect(tx.selected, tx.selectMode); onForward()
        }) { Icon(painterResource(R.drawable.ic_forward), stringResource(R.string.action_forward), tint = c.textSecondary) }
        // Only opens the confirmation; the deletion itself happens in ChatTextOverlays.
        IconButton(onClick = { tx.showBulkDelete.value = true }) {
            Icon(painterResource(R.drawable.ic_delete), stringResource(R.string.action_delete), tint = c.error)
        }
    }
}

/** The sent messages of the loaded history whose text holds the search [query] (two characters at least), oldest first. */
internal fun searchHits(messages: List<Msg>, query: String): List<Msg> {
    // Example: " hi " trims to "hi", which has two characters and is searched; "a" returns an
    // empty list.
    val q = query.trim()
    // Messages with an id of 0 or less are skipped, and the match is case-insensitive against the
    // text with markup removed.
    return if (q.length < 2) emptyList() else messages.filter { it.id > 0 && stripMarkup(it.text).contains(q, ignoreCase = true) }
}

/** Search in the loaded history: matches under the field, a tap jumps to one; the calendar button jumps to a date. */
@Composable
internal fun ChatSearchBar(vm: ChatViewModel, tx: ChatTextState, onJump: (Int) -> Unit) {
    val c = LocalPelvevexColors.current
    val q = tx.search.value.trim()
    // asReversed puts the newest hits at the top without re-filtering.
    val hits = searchHits(vm.messages, q).asReversed()
    Column(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.background).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // Clearing the query on back means the hits do not come back when the search is
            // reopened.
            IconButton(onClick = { tx.searching.value = false; tx.search.value = "" }) {
                Icon(painterResource(R.drawable.ic_arrow_back), stringResource(R.string.action_back), tint = MaterialTheme.colorScheme.onBackground)
            }
            TextField(
                value = tx.search.value, onValueChange = { tx.search.value = it }, modifier = Modifier.weight(1f), singleLine = true,
                placeholder = { Text(stringResource(R.string.search_in_chat_hint)) },
                colors = TextFieldDefaults.colors(focusedContainerColor = c.inputField, unfocusedContainerColor = c.inputField, focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent),
            )
            IconButton(onClick = { tx.showCalendar.value = true }) {
                Icon(painterResource(R.drawable.ic_recent), stringResource(R.string.action_calendar), tint = c.textSecondary)
            }
        }
        // This uses the same two-character threshold as searchHits, so "nothing found" appears
        // only for a query that was really searched.
        if (q.length >= 2) LazyColumn(Modifier.fillMaxWidth().heightIn(max = 260.dp)) {
            if (hits.isEmpty()) item { Text(stringResource(R.string.state_nothing_found), Modifier.padding(16.dp), color = c.textMuted) }
            items(hits, key = { it.id }) { m ->
                Column(Modifier.fillMaxWidth().clickable { tx.searching.value = false; tx.search.value = ""; onJump(m.id) }.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    // A blank sender name falls back to the message's long date.
                    Text(m.senderName.ifBlank { m.dateLong }, color = c.primary, fontSize = 12.sp)
                    Text(stripMarkup(m.text), color = MaterialTheme.colorScheme.onBackground, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}

/** The activity calendar: months from the first active day to today; an active day jumps to its first message. */
@Composable
internal fun ChatCalendarDialog(vm: ChatViewModel, tx: ChatTextState, onPick: (LocalDate) -> Unit) {
    val days = remember { mutableStateOf<Set<String>>(emptySet()) }
    val loading = remember { mutableStateOf(true) }
    // Keyed on Unit, so the days load once each time the dialog enters composition, which is every
    // time it is opened.
    LaunchedEffect(Unit) { ActivityDaysLoader(vm, days, loading).load() }
    // Only the first ten characters of each entry are parsed as an ISO date; entries that do not
    // parse are dropped.
    val active = days.value.mapNotNull { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() }.toSet()
    val today = LocalDate.now()
    // With no active days, the current month is the first month, so exactly one month is listed.
    val first = YearMonth.from(active.minOrNull() ?: today)
    // Months run from the current month back to the first active one, newest first; if the first
    // active day falls three months ago, four months are listed.
    val months = generateSequence(YearMonth.from(today)) { it.minusMonths(1) }.takeWhile { !it.isBefore(first) }.toList()
    Dialog(onDismissRequest = { tx.showCalendar.value = false }) {
        Column(Modifier.clip(androidx.compose.foundation.shape.RoundedCornerShape(16.dp)).background(LocalPelvevexColors.current.surface).padding(12.dp)) {
            Text(stringResource(R.string.action_calendar), color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            LazyColumn(Modifier.heightIn(max = 420.dp), content = MonthList(months, active, today, onPick))
        }
    }
}

/** One month of the calendar: a 7-column grid, active days tappable and marked. */
@Composable
internal fun MonthGrid(month: YearMonth, active: Set<LocalDate>, today: LocalDate, onPickDay: (LocalDate) -> Unit) {
    val c = LocalPelvevexColors.current
    Column(Modifier.padding(vertical = 6.dp)) {
        Text("${month.month.getDisplayName(TextStyle.FULL_STANDALONE, Locale.getDefault())} ${month.year}", color = c.textSecondary, fontSize = 13.sp, modifier = Modifier.padding(4.dp))
        // dayOfWeek.value runs from Monday = 1 to Sunday = 7, so the grid starts on Monday: a
        // month that begins on Sunday gets 6 blank cells.
        val lead = month.atDay(1).dayOfWeek.value - 1
        // Example: 6 blanks plus 31 days make 37 cells, which chunk into six weeks, the last
        // holding 2.
        val cells = List(lead) { null } + (1..month.lengthOfMonth()).map { month.atDay(it) }
        cells.chunked(7).forEach { week ->
            Row {
                for (k in 0 until 7) {
                    // A short last week is padded with empty cells so every row keeps seven boxes.
                    val d = week.getOrNull(k)
                    val on = d != null && d in active
                    Box(
                        Modifier.size(36.dp).clip(CircleShape)
                            .background(if (on) c.primary.copy(alpha = 0.3f) else Color.Transparent)
                            .then(if (on) Modifier.semantics { contentDescription = d.toString() }.clickable { onPickDay(d!!) } else Modifier),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Today's number is bold whether or not it is active.
                        if (d != null) Text("${d.dayOfMonth}", color = if (on) c.textPrimary else c.textMuted, fontSize = 13.sp, fontWeight = if (d == today) FontWeight.Bold else null)
                    }
                }
            }
        }
    }
}

/** Full-screen list of the pinned messages: open one in the chat, unpin, select several, unpin all. */
@Composable
internal fun PinnedMessagesScreen(vm: ChatViewModel, isGroup: Boolean, onClose: () -> Unit, onOpen: (Int) -> Unit) {
    val c = LocalPelvevexColors.current
    val ui by vm.state.collectAsState()
    // In a direct chat the user counts as admin; in a group, any role other than "member" does.
    val isAdmin = !isGroup || ui.myRole != "member"
    val items = remember { mutableStateOf<List<Msg>?>(null) }
    val pinnedIds = ui.pinnedMessageIds
    // The list reloads whenever the set of pinned ids changes.
    LaunchedEffect(pinnedIds) { items.value = vm.loadPinned() }
    val selectMode = remember { mutableStateOf(false) }
    val selected = remember { mutableStateListOf<Int>() }
    val scope = rememberCoroutineScope()
    // Filtering against the current pinnedIds drops an unpinned row before the reload finishes;
    // while items is still null the list is empty.
    val list = items.value.orEmpty().filter { it.id in pinnedIds }
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).statusBarsPadding().swipeBack(onClose)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // In select mode, back leaves select mode instead of closing the screen.
            IconButton(onClick = if (selectMode.value) PinnedMessagesExitSelectAction(selected, selectMode) else onClose) {
                Icon(painterResource(R.drawable.ic_arrow_back), stringResource(R.string.action_back), tint = MaterialTheme.colorScheme.onBackground)
            }
            Text(
                if (selectMode.value) stringResource(R.string.selected_count, selected.size) else stringResource(R.string.pin_list_title),
                Modifier.weight(1f), color = MaterialTheme.colorScheme.onBackground, fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
            )
            // Unpin all is offered only when every listed pin passes pinnedListCanUnpin for this
            // user.
            if (selectMode.value) TextButton(onClick = PinnedMessagesUnpinSelectedAction(selected, { vm.unpin(it) }, selectMode)) { Text(stringResource(R.string.action_unpin)) }
            else if (list.isNotEmpty() && list.all { pinnedListCanUnpin(isAdmin, it) }) TextButton(onClick = { vm.unpinAll() }) { Text(stringResource(R.string.pin_unpin_all_action)) }
        }
        // A group's pins by admins and by members are the pager's two pages; a direct chat has the one list.
        val pager = rememberPagerState(pageCount = { if (isGroup) 2 else 1 })
        if (isGroup) TabRow(pager.currentPage) {
            listOf(R.string.members_admins, R.string.members_title).forEachIndexed { i, t ->
                Tab(pager.currentPage == i, PinnedMessagesScrollAction(scope, pager, i), text = { Text(stringResource(t)) })
            }
        }
        // In a direct chat the single page is passed as page index 1.
        HorizontalPager(pager, Modifier.weight(1f)) { p -> PinnedMessagesPager(if (isGroup) p else 1, isAdmin, selected, onOpen, { vm.unpin(it) }, list, selectMode) }
    }
}

@Composable
internal fun PinnedList(
    section: List<Msg>, isAdmin: Boolean, selectMode: Boolean, selected: SnapshotStateList<Int>, emptyText: String,
    onSelectMode: (Boolean) -> Unit, onOpen: (Int) -> Unit, onUnpin: (Int) -> Unit,
) {
    // The empty case returns before menuFor is remembered, so an empty section keeps no menu
    // state.
    if (section.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(emptyText, color = LocalPelvevexColors.current.textMuted) }
        return
    }
    // Holds the id of the row whose menu is open; null when no menu is open.
    val menuFor = remember { mutableStateOf<Int?>(null) }
    // A row hands on the whole new selection; select mode lasts while it holds any.
    val onSelect: (List<Int>) -> Unit = { sel -> selected.clear(); selected.addAll(sel); onSelectMode(sel.isNotEmpty()) }
    LazyColumn(Modifier.fillMaxSize()) {
        // Keying by message id keeps each row's state attached to its message when pins are added
        // or removed.
        items(section.size, key = { section[it].id }) { i ->
            PinnedListItemContent(section, selected, isAdmin, selectMode, onSelect, menuFor, onOpen, onUnpin)(this, i)
        }
    }
}

/** A pinned message's row: the pin, its sender (or date) and its text. */
@Composable
internal fun PinnedRow(msg: Msg) {
    val c = LocalPelvevexColors.current
    val ctx = LocalContext.current
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(painterResource(R.drawable.ic_pin), null, Modifier.size(16.dp), tint = c.primary)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(msg.senderName.ifBlank { msg.dateLong }, color = c.textSecondary, fontSize = 12.sp)
            // The message is turned into text by copyText first, and then its markup is stripped.
            Text(stripMarkup(copyText(msg, ctx)), color = MaterialTheme.colorScheme.onBackground, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** The overlays of the text side: pinned list, calendar, message info, bulk delete. */
@Composable
internal fun ChatTextOverlays(vm: ChatViewModel, tx: ChatTextState, isGroup: Boolean, onJump: (Int, Boolean) -> Unit) {
    val scope = rememberCoroutineScope()
    // Opening a pinned message closes the list and jumps without a day highlight.
    if (tx.showPinned.value) PinnedMessagesScreen(vm, isGroup, { tx.showPinned.value = false }) { tx.showPinned.value = false; onJump(it, false) }
    if (tx.showCalendar.value) ChatCalendarDialog(vm, tx) { day ->
        scope.launch {
            val anchor = vm.messageAtDay(day.toString())
            tx.showCalendar.value = false; tx.searching.value = false; tx.search.value = ""
            // An anchor of 0 or less means no message was found for that day, so the dialogs close
            // without a jump.
            if (anchor > 0) onJump(anchor, true)
        }
    }
    tx.info.value?.let { m ->
        AlertDialog(
            onDismissRequest = { tx.info.value = null },
            title = { Text(stringResource(R.string.action_info)) },
            text = {
                Column {
                    // Your own message reads as "you"; for others, a blank sender name falls back
                    // to the chat's peerName.
                    Text(if (m.mine) stringResource(R.string.info_you) else m.senderName.ifBlank { vm.state.value.peerName })
                    Text(stringResource(R.string.info_date) + ": " + m.dateLong)
                    Text(stringResource(R.string.info_time) + ": " + m.time)
                    // Two ticks mean read and one means not yet read; the ticks are shown only on
                    // your own messages.
                    if (m.mine) Text(if (m.read) "✓✓" else "✓")
                    // Integer division: 1500 bytes shows "1 KB", and any size from 1 to 1023 shows
                    // "0 KB".
                    if (m.fileSize > 0) Text("${m.fileSize / 1024} KB")
                    if (m.width > 0) Text("${m.width}×${m.height}")
                }
            },
            confirmButton = { TextButton(onClick = { tx.info.value = null }) { Text(stringResource(R.string.action_close)) } },
        )
    }
    if (tx.showBulkDelete.value) {
        val close = { tx.showBulkDelete.value = false }
        // toList copies the ids before the selection is cleared, so deleteMessages gets the full
        // set; the scope is "all" or "me".
        val run = { scopeName: String -> vm.deleteMessages(tx.selected.toList(), scopeName); pinnedMessagesExitSelect(tx.selected, tx.selectMode); close() }
        AlertDialog(
            onDismissRequest = close,
            title = { Text(stringResource(R.string.action_delete) + " (" + tx.selected.size + ")") },
            confirmButton = { TextButton(onClick = { run("all") }) { Text(stringResource(R.string.clear_for_all)) } },
            dismissButton = { TextButton(onClick = { run("me") }) { Text(stringResource(R.string.clear_for_me)) } },
        )
    }
}

/** The message field with its format toggle, which opens the style panel. [onTyping] runs on each text change. */
@Composable
internal fun ChatComposerField(input: RichFieldState, tx: ChatTextState, modifier: Modifier, onTyping: () -> Unit) {
    val c = LocalPelvevexColors.current
    // Keyed on the text, this reruns on every change; an empty text, such as after the field is
    // cleared, does not report typing.
    LaunchedEffect(input.text) { if (input.text.isNotEmpty()) onTyping() }
    // The description is read here because stringResource cannot be called inside the semantics
    // block.
    val fmt = stringResource(R.string.qs_format)
    Column(modifier) {
        Row(
            Modifier.fillMaxWidth().clip(androidx.compose.foundation.shape.RoundedCornerShape(22.dp)).background(c.inputField).padding(start = 16.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RichTextField(input, stringResource(R.string.composer_hint), MaterialTheme.colorScheme.onSurface, Modifier.weight(1f).padding(vertical = 12.dp))
            Text(
                "Aa", Modifier.clip(CircleShape).semantics { contentDescription = fmt }.clickable { tx.showFormat.value = !tx.showFormat.value }.padding(8.dp),
                color = if (tx.showFormat.value) c.primary else c.textMuted, fontWeight = FontWeight.Bold,
            )
        }
    }
}
