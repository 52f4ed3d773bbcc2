/*
 * Builds the chats tab from ChatsListViewModel state, with one pager page for direct chats and one
 * for groups. Each row menu and folder action only stores a nullable target, and the dialogs at
 * the end of the function show while that target is set, clearing it on confirm or dismiss. Query
 * changes call vm.load and, for longer queries, the catalog search; realtime events reach the view
 * model together with the query, and each snack is cleared by a timer. When the query is blank
 * each page shows pinned rows, root rows and folders built by chatsDisplayRows with drag state;
 * during a search it shows a flat list instead.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ChatSummaryDto
import ru.pelvevex.app.data.auth.FolderDto
import ru.pelvevex.app.data.auth.GroupSummaryDto
import ru.pelvevex.app.data.auth.Realtime
import ru.pelvevex.app.ui.components.MuteDurationDialog
import ru.pelvevex.app.ui.components.PelvevexConfirmDialog
import ru.pelvevex.app.ui.components.PelvevexToast
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * The chats tab: two pages, direct chats and groups, each with its folders (tap folds, long press
 * opens the folder menu, the handle drags to reorder). The search field filters both pages on the
 * server; on the groups page it also lists groups found by @alias and the group catalog.
 */
@Composable
fun ChatsScreen(
    onOpenChat: (String, String?) -> Unit,
    onOpenPage: (String) -> Unit,
    onNewMessage: () -> Unit,
    onOpenGroup: (Long, String?) -> Unit,
    onCreateGroup: () -> Unit,
) {
    val vm: ChatsListViewModel = viewModel()
    val uiState = vm.state.collectAsState()
    // ui is a snapshot used for layout, while uiState is passed to the list builders so they read
    // the latest value.
    val ui = uiState.value
    val c = LocalPelvevexColors.current
    val query = remember(calculation = ChatsScreenQueryStateLambda)
    val pager = rememberPagerState(pageCount = ChatsScreenPagerLambda)
    val scope = rememberCoroutineScope()
    // Holds the country and city that the catalog search sends with the query.
    val catalogFilter = remember { mutableStateOf(CatalogFilterState()) }
    val muteTarget = remember { mutableStateOf<ChatRowUi?>(null) }
    val deleteTarget = remember { mutableStateOf<ChatRowUi?>(null) }
    val chatToMove = remember { mutableStateOf<ChatSummaryDto?>(null) }
    val muteGroupTarget = remember { mutableStateOf<GroupSummaryDto?>(null) }
    val groupToMove = remember { mutableStateOf<GroupSummaryDto?>(null) }
    val folderMenu = remember { mutableStateOf<FolderDto?>(null) }
    val renameFolder = remember { mutableStateOf<FolderDto?>(null) }
    val addToFolder = remember { mutableStateOf<FolderDto?>(null) }
    val newFolderFor = remember { mutableStateOf<Pair<Long, Boolean>?>(null) } // id to move + group scope
    val blockedIds = remember { mutableStateListOf<Long>() }
    // Drag state is kept separately for each page, so a drag on the chats page never moves group
    // rows.
    val dragKey = remember { mutableStateOf<String?>(null) }
    val dragDelta = remember { mutableStateOf(0f) }
    val gDragKey = remember { mutableStateOf<String?>(null) }
    val gDragDelta = remember { mutableStateOf(0f) }
    val listState = rememberLazyListState()
    val gListState = rememberLazyListState()

    // Typing is debounced; the catalog is searched from two characters on.
    LaunchedEffect(query.value) {
        val q = query.value.trim()
        // The effect restarts on every change to the query, so a keystroke within 300 ms cancels
        // the previous load; clearing the field loads at once, without the delay.
        if (q.isNotEmpty()) delay(300)
        // A blank query loads with null, meaning no filter.
        vm.load(q.ifBlank { null })
        // The filter values are read when this runs; since the effect is keyed only on the query,
        // changing the filter alone does not search again.
        if (q.length >= 2) vm.searchCatalog(q, catalogFilter.value.countryCode, catalogFilter.value.cityId)
    }
    // The collector lives as long as this screen stays composed with the same vm, and it gets the
    // query state so it can read the current text.
    LaunchedEffect(vm) { Realtime.events.collect(ChatsScreenRealtimeCollector(vm, query)) }
    // Each new snack restarts the 2.5 s timer before clearSnack.
    LaunchedEffect(ui.snack) { if (ui.snack != null) { delay(2500); vm.clearSnack() } }

    Box(Modifier.fillMaxSize().background(c.background)) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(start = 12.dp, end = 4.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    query.value, { query.value = it }, Modifier.weight(1f), singleLine = true,
                    placeholder = { Text(stringResource(R.string.chats_search_hint), color = c.textMuted) },
                )
                // The plus button starts a new dialog on page 0 and creates a group on page 1.
                IconButton(onClick = if (pager.currentPage == 0) onNewMessage else onCreateGroup) {
                    Icon(painterResource(R.drawable.ic_plus), stringResource(if (pager.currentPage == 0) R.string.chats_new_dialog else R.string.group_create_action), tint = c.textPrimary)
                }
            }
            TabRow(selectedTabIndex = pager.currentPage, containerColor = c.background, contentColor = c.textPrimary) {
                listOf(R.string.tab_private, R.string.tab_groups).forEachIndexed { i, res ->
                    Tab(selected = pager.currentPage == i, onClick = { scope.launch { pager.animateScrollToPage(i) } }, text = { Text(stringResource(res)) })
                }
            }
            HorizontalPager(pager, Modifier.weight(1f)) { page ->
                val searching = query.value.isNotBlank()
                if (page == 0) {
                    // The server sends the latest first; a drag-saved sortPos reorders (stable, so untouched rows keep that order).
                    val visibleChats = ui.chats.sortedBy { it.sortPos }
                    // Rows with a folderId appear only inside their folder, never among the pinned
                    // or root rows.
                    val pinnedChats = visibleChats.filter { it.pinned && it.folderId == null }
                    val rootChats = visibleChats.filter { !it.pinned && it.folderId == null }
                    val displayRows = chatsDisplayRows(ui.folders, pinnedChats, rootChats) { folderChats(visibleChats, it) }
                    val you = stringResource(R.string.chat_you_prefix)
                    val chatRow: @Composable (ChatSummaryDto) -> Unit = { ch ->
                        val row = ch.toRowUi(you, ch.chatId in blockedIds)
                        ChatsChatRow(
                            row, ChatsScreenOpenChatLambda(onOpenChat, ch), ChatsScreenOpenPageLambda(onOpenPage, ch), ChatsScreenPinChatLambda(vm, ch),
                            ChatsScreenSetMuteTargetLambda(row, muteTarget), ChatsScreenSetChatToMoveLambda(ch, chatToMove), ChatsScreenSetDeleteTargetLambda(row, deleteTarget),
                        )
                    }
                    // The empty text waits until loading has finished, so it does not flash during
                    // the first load.
                    if (!ui.loading && displayRows.isEmpty()) {
                        Text(stringResource(R.string.chats_empty_title), color = c.textMuted, modifier = Modifier.fillMaxWidth().padding(32.dp))
                    }
                    LazyColumn(Modifier.fillMaxSize(), state = listState) {
                        // A non-blank query drops folders and dragging, and the same sorted chats
                        // are shown flat.
                        if (!searching) {
                            ChatsListItems(displayRows, dragKey, dragDelta, listState, ui.folders, vm, pinnedChats, rootChats, visibleChats,
                                { r -> chatRow(r as ChatSummaryDto) }, uiState, folderMenu)(this)
                        } else {
                            ChatsLazyListContent(visibleChats, chatRow)(this)
                        }
                    }
                } else {
                    // Groups are split into pinned, root and foldered rows by the same rules as
                    // chats.
                    val groups = ui.groups.sortedBy { it.sortPos }
                    val gPinned = groups.filter { it.pinned && it.folderId == null }
                    val gRoot = groups.filter { !it.pinned && it.folderId == null }
                    val gRows = chatsDisplayRows(ui.groupFolders, gPinned, gRoot) { groups.gFolderGroups(it) }
                    // Remembered with vm as the key, so the same row lambda is reused across
                    // recompositions.
                    val gRowLambda = remember(vm) { ChatsScreenGroupRowLambda(onOpenGroup, vm, muteGroupTarget, groupToMove) }
                    val gRow: @Composable (GroupSummaryDto) -> Unit = { g -> gRowLambda(g) }
                    LazyColumn(Modifier.fillMaxSize(), state = gListState) {
                        if (!searching) {
                            ChatsRowsContent(gRows, gDragKey, gDragDelta, gListState, ui.groupFolders, vm, gPinned, gRoot, groups, gRow, uiState, folderMenu)(this)
                        } else {
                            // During a search the groups page gets the user's own groups plus
                            // ui.foundGroups and ui.catalogGroups, with the catalog filter.
                            ChatsListContentBuilder(groups, ui.foundGroups, ui.catalogGroups, catalogFilter, vm, onOpenGroup, gRow)(this)
                        }
                    }
                }
            }
        }
        ui.snack?.let { PelvevexToast(it, Modifier.align(Alignment.BottomCenter).padding(24.dp)) }
    }

    // Each dialog clears its own target after an action, so it closes on confirm or dismiss.
    muteTarget.value?.let { t ->
        MuteDurationDialog(onPick = { d -> vm.muteChat(t.chatId, d); muteTarget.value = null }, onDismiss = { muteTarget.value = null }, muted = t.muted, mutedUntil = t.mutedUntil)
    }
    muteGroupTarget.value?.let { g ->
        MuteDurationDialog(onPick = { d -> vm.muteGroup(g.chatId, d); muteGroupTarget.value = null }, onDismiss = { muteGroupTarget.value = null }, muted = g.muted, mutedUntil = g.mutedUntil)
    }
    deleteTarget.value?.let { t ->
        PelvevexConfirmDialog(
            title = stringResource(R.string.chat_delete_title), message = stringResource(R.string.chat_delete_message),
            confirmText = stringResource(R.string.action_delete), danger = true,
            onConfirm = { vm.deleteChat(t.chatId); deleteTarget.value = null }, onDismiss = { deleteTarget.value = null },
        )
    }
    // Choosing to make a new folder stores the chat id with false, marking direct scope for
    // FolderNameDialog.
    chatToMove.value?.let { ch ->
        MoveToFolderDialog(ui.folders, { fid -> vm.moveChat(ch.chatId, fid) }, { newFolderFor.value = ch.chatId to false }, { chatToMove.value = null })
    }
    groupToMove.value?.let { g ->
        MoveToFolderDialog(ui.groupFolders, { fid -> vm.moveGroup(g.chatId, fid) }, { newFolderFor.value = g.chatId to true }, { groupToMove.value = null })
    }
    // The new folder's scope is "group" or "direct" depending on which kind of item asked for it.
    newFolderFor.value?.let { (id, isGroup) ->
        FolderNameDialog(stringResource(R.string.folder_create_new), "", { name ->
            vm.createFolder(name, if (isGroup) "group" else "direct", ChatsScreenFolderPick(id, isGroup, vm)); newFolderFor.value = null
        }, { newFolderFor.value = null })
    }
    renameFolder.value?.let { f ->
        FolderNameDialog(stringResource(R.string.folder_rename_title), f.name, { name -> vm.renameFolder(f.id, name); renameFolder.value = null }, { renameFolder.value = null })
    }
    addToFolder.value?.let { f ->
        val selected = remember(f) { mutableStateListOf<Long>() }
        val close = { addToFolder.value = null }
        // A group folder offers only groups not already in it and moves them one call per id;
        // direct chats are moved with a single moveChats call.
        if (f.scope == "group") {
            FolderAddSheet(f.name, AddGroupsListContent(ui.groups.filter { it.folderId != f.id }, selected),
                AddGroupsConfirmAction({ ids -> ids.forEach { vm.moveGroup(it, f.id) }; close() }, selected), close)
        } else {
            FolderAddSheet(f.name, AddDialogsSheetItems(ui.chats.filter { it.folderId != f.id }, selected),
                AddDialogsSheetConfirm({ ids -> vm.moveChats(ids, f.id); close() }, selected), close)
        }
    }
    // Every menu entry calls dismiss first, through its action wrapper, before doing its own step.
    folderMenu.value?.let { f ->
        val dismiss = { folderMenu.value = null }
        androidx.compose.ui.window.Dialog(onDismissRequest = dismiss) {
            Column(Modifier.clip(MaterialTheme.shapes.large).background(MaterialTheme.colorScheme.surface).padding(vertical = 8.dp)) {
                SectionHeader(f.name)
                DropdownMenuItem(text = { Text(stringResource(R.string.folder_add_chats)) }, onClick = FolderMenuAddDialogsAction(dismiss) { addToFolder.value = f })
                DropdownMenuItem(text = { Text(stringResource(R.string.folder_rename_title)) }, onClick = FolderMenuRenameAction(dismiss) { renameFolder.value = f })
                DropdownMenuItem(text = { Text(stringResource(if (f.pinned) R.string.action_unpin else R.string.action_pin)) },
                    onClick = FolderMenuTogglePinAction(dismiss) { vm.setFolderPinned(f.id, !f.pinned) })
                DropdownMenuItem(text = { Text(stringResource(R.string.folder_delete)) }, onClick = FolderMenuDeleteAction(dismiss) { vm.deleteFolder(f.id, false) })
                // The same delete call with true, the option whose label says the folder's chats
                // go too.
                DropdownMenuItem(text = { Text(stringResource(R.string.folder_delete_with_chats)) }, onClick = FolderMenuDeleteAction(dismiss) { vm.deleteFolder(f.id, true) })
            }
        }
    }
}
