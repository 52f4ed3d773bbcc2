/*
 * Shows one conversation, either 1:1 or group, and keeps it in step with a ChatViewModel and the
 * shared Realtime flows. Route arguments choose the kind of chat and open it in the view model.
 * Each live flow is then collected into the view model for as long as the screen is composed. The
 * view model's messages are deduplicated, reversed and folded into album rows, which feed a
 * reverse-layout LazyColumn. Header, input bar, overlays and dialogs are driven by small
 * remembered states that the callbacks flip. While the screen is shown it writes its chat identity
 * into Realtime and AppLive, and it clears only its own values when it leaves.
 */
package ru.pelvevex.app.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.audio.AudioController
import ru.pelvevex.app.audio.AudioState
import ru.pelvevex.app.data.auth.ForwardBus
import ru.pelvevex.app.data.auth.Realtime
import ru.pelvevex.app.data.auth.lastSeenText
import ru.pelvevex.app.ui.components.PelvevexConfirmDialog
import ru.pelvevex.app.ui.components.PelvevexToast
import ru.pelvevex.app.ui.navigation.AppLive
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * The conversation, for both routes: "chat/{vid}/{name}" (1:1, opened by the peer's pelvevex id)
 * and "groupchat/{chatId}/{title}". The route arguments are read from the back-stack entry.
 * [onOpenChat] opens a 1:1 chat with a group member; [onForward] opens the forward picker
 * after the selection was put into [ForwardBus].
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ChatScreen(
    onBack: () -> Unit, onOpenChat: (String, String) -> Unit, onForward: () -> Unit = {},
    onOpenUser: (String) -> Unit = {}, onOpenGroup: (Long, String) -> Unit = { _, _ -> },
) {
    // The view model store owner is the NavBackStackEntry only when navigation hosts this screen;
    // otherwise the safe cast gives null and every route value below falls back to null or "",
    // which opens a 1:1 chat with an empty vid.
    val args = (LocalViewModelStoreOwner.current as? NavBackStackEntry)?.arguments
    // A missing or non-numeric chatId gives null, and that alone makes isGroup false; "42" becomes
    // 42L and takes the group branch.
    val groupChatId = args?.getString("chatId")?.toLongOrNull()
    val isGroup = groupChatId != null
    val vid = args?.getString("vid").orEmpty()
    // Groups take their title from the "title" argument and 1:1 chats from "name"; a missing
    // argument becomes "".
    val name = (if (isGroup) args?.getString("title") else args?.getString("name")).orEmpty()
    // viewModel() is scoped to the current store owner, so the same ChatViewModel is returned on
    // every recomposition of this entry.
    val vm: ChatViewModel = viewModel()
    val ctx = LocalContext.current
    val c = LocalPelvevexColors.current
    val ui by vm.state.collectAsState()
    // The State holder itself, not its current value, is handed on to ChatRowContent below.
    val uiState = vm.state.collectAsState()
    val typing by vm.typing.collectAsState()
    val audio = AudioController.state.collectAsState()
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current

    // Keyed on vm, so the chat is opened once per view model instance rather than on every
    // recomposition.
    LaunchedEffect(vm) { if (groupChatId != null) vm.openGroup(groupChatId, name) else vm.open(vid, name) }
    // Live events of this chat: each collector drops what belongs to other chats.
    LaunchedEffect(vm) {
        // Each collect suspends for the life of its flow, so every flow gets its own child
        // coroutine; all of them are cancelled together when this effect leaves composition.
        launch { Realtime.events.collect(ChatMessageCollector(isGroup, vm, vid)) }
        launch { Realtime.typing.collect(TypingCollector(isGroup, vm, vid)) }
        // Presence is collected only for 1:1 chats and is tied to the peer's vid.
        if (!isGroup) launch { Realtime.presence.collect(PresenceCollector(vid, vm)) }
        launch { Realtime.read.collect(PeerReadCollector(vm)) }
        launch { Realtime.edited.collect(RemoteEditCollector(vm)) }
        launch { Realtime.deleted.collect(RemoteDeletedCollector<Unit>(vm)) }
        launch { Realtime.pins.collect(RemotePinsCollector(vm)) }
        launch { Realtime.reactions.collect(RemoteReactionCollector(vm)) }
        launch { Realtime.played.collect(RemotePlayedCollector(vm)) }
        launch { Realtime.connected.collect(CatchUpCollector(vm)) }
        // Group events are collected only when the route carried a numeric chat id.
        if (groupChatId != null) launch { Realtime.group.collect(GroupRealtimeCollector(groupChatId, vm)) }
    }
    // The open-chat marker (no banner, no unread bump for this chat); re-set once the chat id is known.
    DisposableEffect(ui.loading, vm.messages.size > 0) {
        // A value of 0 or below means the chat id is not known yet, so the id markers are left
        // alone.
        val cid = vm.currentChatId()
        if (!isGroup) { Realtime.currentChatVid = vid; AppLive.openChatPartner = vid }
        if (cid > 0) { Realtime.currentChatId = cid; AppLive.openChatId = cid }
        val reset = CurrentChatReset(vid, cid)
        onDispose {
            reset.dispose()
            // Markers are cleared only if they still hold this chat's values, so a chat screen
            // that set its own markers in the meantime keeps them.
            if (AppLive.openChatPartner == vid) AppLive.openChatPartner = null
            if (AppLive.openChatId == cid) AppLive.openChatId = null
        }
    }
    // Arrived here from the forward picker: send the pending selection into this chat once.
    val forwardChecked = rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        if (!forwardChecked.value) {
            forwardChecked.value = true
            // The bus is cleared before forwarding so no other screen picks up the same selection;
            // the completion callback does nothing.
            ForwardBus.pending.value?.let { p -> ForwardBus.clear(); vm.forward(p.messageIds) {} }
        }
    }

    val input = rememberRichFieldState()
    val tx = remember { ChatTextState() }
    val replyTo = remember { mutableStateOf<Msg?>(null) }
    val editingId = remember { mutableStateOf<Int?>(null) }
    val menuId = remember { mutableStateOf<Int?>(null) }
    val topMenu = remember { mutableStateOf(false) }
    val showClear = remember { mutableStateOf(false) }
    val showDeleteChat = remember { mutableStateOf(false) }
    val showLeave = remember { mutableStateOf(false) }
    val showMute = remember { mutableStateOf(false) }
    val deleteTarget = remember { mutableStateOf<Msg?>(null) }
    val toast = remember { mutableStateOf<String?>(null) }
    // Keyed on the toast text: a new text cancels the running timer and starts a fresh 2000 ms
    // one, after which the toast is hidden.
    LaunchedEffect(toast.value) { if (toast.value != null) { kotlinx.coroutines.delay(2000); toast.value = null } }
    // When the name is blank, the vid is passed as the display name.
    val media = rememberChatMedia(vm, isGroup, name.ifBlank { vid }, toast)

    // Files go out at once; photos and videos open the preview, to be sent as one album.
    val attach = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        val mimes = uris.associateWith { u -> runCatching { ctx.contentResolver.getType(u) }.getOrNull().orEmpty() }
        // Split by MIME prefix; a uri whose type lookup failed gets "" and counts as a file. For
        // example, a JPEG and a PDF: the PDF is sent at once and the JPEG goes to the preview.
        val (visual, files) = uris.partition { mimes.getValue(it).startsWith("image") || mimes.getValue(it).startsWith("video") }
        files.forEach { vm.sendFile(it) }
        // Each preview entry pairs the uri string with whether it is a video.
        if (visual.isNotEmpty()) media.preview.value = visual.map { it.toString() to mimes.getValue(it).startsWith("video") }
    }
    // Failures, such as no app handling the URL, are swallowed by runCatching; NEW_TASK is added
    // because the start goes through a plain Context.
    val openUrl: (String) -> Unit = { url ->
        runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }

    val listState = rememberLazyListState()
    // A message can arrive twice (send answer and a poll), so ids are made unique for the list keys.
    val newestFirst = vm.messages.distinctBy { it.id }.asReversed()
    // The messages of one album (one groupId, side by side) make one row, in their album order.
    val rowList = buildList {
        // i marks the start of a run and j its end. Only neighbouring messages with the same
        // non-blank groupId are joined; a blank groupId always makes a one-message row. For
        // example, groupIds a, a, "", b give rows [a, a], [""], [b].
        var i = 0
        while (i < newestFirst.size) {
            val g = newestFirst[i].groupId
            var j = i + 1
            if (g.isNotBlank()) while (j < newestFirst.size && newestFirst[j].groupId == g) j++
            add(ChatRow(newestFirst.subList(i, j).sortedBy { it.groupPos }))
            i = j
        }
    }
    // Read by the callbacks; the composition itself reads rowList (a new list each time would recompose it again).
    val rows = androidx.compose.runtime.rememberUpdatedState(rowList)
    // jumpAndBlink gets the rows State rather than the list, so a jump run later sees the list as
    // it is then.
    val jump: (Int, Boolean) -> Unit = { id, byDate -> jumpAndBlink(scope, rows, listState, tx.blink, tx.hlDay, tx.hlMsg, id, byDate) }
    // Older history when the top (the end of the reversed list) comes near.
    LaunchedEffect(listState) {
        // With reverseLayout, higher indexes are older rows. Older history is loaded when the last
        // visible index comes within 5 of the end: with 40 rows, index 35 triggers it. With an
        // empty list, 0 >= -5 also triggers it. snapshotFlow emits only when the index changes.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect { last -> if (last >= rows.value.size - 5) vm.loadOlder() }
    }
    // The list follows the newest message unless the user scrolled up.
    val autoScrolling = remember { mutableStateOf(false) }
    val followBottom = remember { mutableStateOf(true) }
    // followBottom is written by this collector, fed from snapshots read through
    // AutoScrollStateProvider.
    LaunchedEffect(listState) { snapshotFlow(AutoScrollStateProvider(listState, autoScrolling)).collect(FollowBottomCollector(followBottom)) }
    // Keyed on the newest message id, so it runs when a new message lands at the bottom; it
    // scrolls only while followBottom is still true.
    LaunchedEffect(vm.messages.lastOrNull()?.id) { if (followBottom.value) AutoScrollToStart(listState, autoScrolling)() }
    // A jump to a quote leaves its blink at full: it fades here (other jumps fade it themselves).
    LaunchedEffect(tx.hlMsg.value) {
        // If no jump animation is running, the highlight fades to 0 over 1500 ms and is then
        // cleared; otherwise this effect does nothing.
        if (tx.hlMsg.value != null && !tx.blink.isRunning) { tx.blink.animateTo(0f, androidx.compose.animation.core.tween(1500)); tx.hlMsg.value = null }
    }
    // The row's own states: the album to save, the photo or video for the post editor, a save waiting for the permission.
    val saveAlbumPrompt = remember { mutableStateOf<Msg?>(null) }
    LaunchedEffect(saveAlbumPrompt.value) {
        // The request is reset before the downloads start, so the same message can be asked for
        // again. Each message of the row holding it is downloaded; if no row holds it, nothing
        // happens.
        val first = saveAlbumPrompt.value ?: return@LaunchedEffect
        saveAlbumPrompt.value = null
        rows.value.firstOrNull { first in it.msgs }?.msgs?.forEach { downloadMsg(ctx, it) }
    }
    val editorTarget = remember { mutableStateOf<Msg?>(null) }
    // The chosen photo or video is passed to the editor as a one-item album, and the request is
    // reset.
    LaunchedEffect(editorTarget.value) { editorTarget.value?.let { media.editAlbum.value = listOf(it); editorTarget.value = null } }
    val pendingSaveMsg = remember { mutableStateOf<Msg?>(null) }
    // The pending message is saved only when permission is granted; either way it is cleared
    // afterwards.
    val storagePerm = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        pendingSaveMsg.value?.let { m -> if (granted) scope.launch { saveAttachmentToDownloads(ctx, m) } }
        pendingSaveMsg.value = null
    }
    // The ids matching the current search text, wrapped so that holders of the State read the
    // latest set.
    val searchMatchIds = androidx.compose.runtime.rememberUpdatedState(searchHits(vm.messages, tx.search.value).map { it.id }.toSet())
    val rowContent = ChatRowContent(
        rowList, rowList, tx.blink, onOpenUser, tx.selected, name, isGroup, openUrl, input,
        { id, title -> id?.toLongOrNull()?.let { onOpenGroup(it, title.orEmpty()) } }, tx.hlDay, tx.selectMode, menuId, uiState,
        !isGroup || ui.myRole != "member", media.albumViewer, vm, replyTo, media.editAlbum, ctx, onForward, saveAlbumPrompt,
        tx.showBulkDelete, scope, toast, tx.info, audio, tx.searching, tx.search, searchMatchIds, tx.hlMsg, media.viewer, media.video,
        clipboard, deleteTarget, editingId, editorTarget, storagePerm, pendingSaveMsg, rows, listState,
        androidx.compose.ui.platform.LocalSoftwareKeyboardController.current, media.showEmoji, tx.showFormat, media.showEmoji,
        media.stickerFocusPack, media.stickerFocusNonce,
    )

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).swipeBack(onBack)) {
        // The insets are applied in order for the status bar, the navigation bar and the keyboard,
        // so the input bar stays above the IME.
        Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().imePadding()) {
            // ── Header
            Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = ChatScreenBackAction1(onBack)) {
                    Icon(painterResource(R.drawable.ic_arrow_back), stringResource(R.string.action_back), tint = MaterialTheme.colorScheme.onBackground)
                }
                // The loaded peer name is used when present; the route name is shown until then.
                val title = ui.peerName.ifBlank { name }
                // A group's header opens its profile and settings.
                val groupProfile = remember { mutableStateOf(false) }
                // The group profile is composed from inside the header while the flag is set;
                // closing it also refreshes the group data.
                if (groupProfile.value && groupChatId != null) GroupProfileScreen(groupChatId, { groupProfile.value = false; vm.refreshGroup() }, onBack, onOpenChat)
                ChatAvatar(title, 40.dp, ui.peerAvatarUrl)
                Spacer(Modifier.width(10.dp))
                // The title column reacts to taps only in groups.
                Column(Modifier.weight(1f).clickable(enabled = isGroup) { groupProfile.value = true }) {
                    Text(title, color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // Priority: typing, then the group member count, then online, then last seen.
                    // A 1:1 peer who is online and typing shows the typing text.
                    val sub = when {
                        typing != null -> stringResource(R.string.typing_text)
                        isGroup -> pluralStringResource(R.plurals.members_count, ui.membersCount, ui.membersCount)
                        ui.online -> stringResource(R.string.status_online)
                        else -> lastSeenText(ctx, ui.lastSeen)
                    }
                    // The highlight colour is used only for typing or online; member counts and
                    // last-seen text are muted.
                    Text(sub, color = if (typing != null || ui.online) c.primary else c.textMuted, fontSize = 12.sp, maxLines = 1)
                }
                Box {
                    IconButton(onClick = { topMenu.value = true }) {
                        Icon(painterResource(R.drawable.ic_more), stringResource(R.string.cd_menu), tint = c.textSecondary)
                    }
                    DropdownMenu(expanded = topMenu.value, onDismissRequest = { topMenu.value = false }) {
                        // Sound is turned back on at once with "off"; turning it off first asks
                        // for a duration in the mute dialog.
                        if (ui.muted) DropdownMenuItem(text = { Text(stringResource(R.string.action_sound_on)) }, onClick = { topMenu.value = false; vm.setMute("off") })
                        else DropdownMenuItem(text = { Text(stringResource(R.string.action_sound_off)) }, onClick = MuteMenuAction(topMenu, showMute))
                        DropdownMenuItem(text = { Text(stringResource(R.string.action_search)) }, onClick = ChatSearchMenuAction({ tx.searching.value = true }, topMenu))
                        DropdownMenuItem(text = { Text(stringResource(R.string.pin_list_title)) }, onClick = { topMenu.value = false; tx.showPinned.value = true })
                        DropdownMenuItem(text = { Text(stringResource(R.string.chat_menu_clear_chat)) }, onClick = ClearHistoryMenuAction(topMenu, showClear))
                        ChatMediaMenuItems(media, topMenu)
                        // Groups offer leave; 1:1 chats offer delete and block instead.
                        if (isGroup) DropdownMenuItem(text = { Text(stringResource(R.string.chat_menu_leave)) }, onClick = LeaveChatMenuAction(topMenu, showLeave))
                        else {
                            DropdownMenuItem(text = { Text(stringResource(R.string.action_delete_chat)) }, onClick = DeleteChatMenuItem(topMenu, showDeleteChat))
                            DropdownMenuItem(text = { Text(stringResource(R.string.action_block)) }, onClick = { topMenu.value = false; vm.blockPeer(onBack) })
                        }
                    }
                }
            }
            // ── Pinned: the newest pinned message; a tap scrolls to it.
            ui.pinnedMessageIds.lastOrNull()?.let { pid ->
                val pm = vm.messages.firstOrNull { it.id == pid }
                // The bar shows the last id in pinnedMessageIds. If that message is not among the
                // loaded messages, it shows "…".
                Row(
                    Modifier.fillMaxWidth().background(c.surface).clickable {
                        // Finds the row holding the pinned message and scrolls to it; if it is not
                        // loaded, the tap does nothing.
                        val i = rows.value.indexOfFirst { r -> r.msgs.any { it.id == pid } }
                        if (i >= 0) scope.launch { listState.animateScrollToItem(i) }
                    }.padding(horizontal = 14.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(painterResource(R.drawable.ic_pin), null, Modifier.size(16.dp), tint = c.primary)
                    Spacer(Modifier.width(8.dp))
                    Text(pm?.let { copyText(it, ctx) } ?: "…", Modifier.weight(1f), color = MaterialTheme.colorScheme.onBackground, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // The close icon unpins this message without opening any dialog.
                    Icon(painterResource(R.drawable.ic_close), stringResource(R.string.action_unpin), Modifier.size(16.dp).clickable { vm.unpin(pid) }, tint = c.textMuted)
                }
            }
            // ── Messages, newest at the bottom
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = listState, reverseLayout = true, verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // Rows are keyed so that items keep their state when new rows are inserted; the
                // distinctBy above prevents duplicate keys.
                items(rowList.size, key = { rowList[it].key }) { i -> rowContent(this, i) }
            }
            // ── Input bar
            val quoted = replyTo.value
            // The banner appears while replying or editing.
            if (quoted != null || editingId.value != null) {
                Row(Modifier.fillMaxWidth().background(c.surface).padding(horizontal = 14.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        if (quoted != null) "${stringResource(R.string.action_reply)}: ${copyText(quoted, ctx)}" else stringResource(R.string.action_edit),
                        Modifier.weight(1f), color = c.primary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    )
                    Icon(painterResource(R.drawable.ic_close), stringResource(R.string.action_cancel), Modifier.size(18.dp).clickable {
                        // Only an edit clears the text on cancel; a reply keeps the typed draft.
                        if (editingId.value != null) input.clear()
                        replyTo.value = null; editingId.value = null
                    }, tint = c.textMuted)
                }
            }
            Row(Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                // Any MIME type can be picked; the split into files and visual media happens in
                // the launcher callback.
                ChatAttachButton(media) { attach.launch("*/*") }
                ChatMediaButtons(media)
                // The trailing lambda reports typing with the kind "text".
                ChatComposerField(input, tx, Modifier.weight(1f)) { vm.notifyTyping("text") }
                ChatRecordButton(media)
                // Disabled while the input is blank. The markup is trimmed and then either edits
                // the message being edited or sends a new one, with the quoted id as a Long;
                // afterwards the input, reply and edit state are all reset.
                IconButton(
                    enabled = !input.isBlank(),
                    onClick = {
                        val text = input.toMarkup().trim()
                        val editing = editingId.value
                        if (editing != null) vm.editMessage(editing, text) else vm.sendMessage(text, replyTo.value?.id?.toLong())
                        input.clear(); replyTo.value = null; editingId.value = null
                    },
                ) {
                    Icon(painterResource(R.drawable.ic_send), stringResource(R.string.action_send), tint = if (!input.isBlank()) c.primary else c.textMuted)
                }
            }
            ChatMediaPanel(media, input)
        }
        // The selection bar takes precedence over the search bar. Its copy callback puts the text
        // on the clipboard and shows a toast.
        if (tx.selectMode.value) ChatSelectionBar(vm, tx, onForward) { clipboard.setText(androidx.compose.ui.text.AnnotatedString(it)); toast.value = ctx.getString(R.string.notice_copied) }
        else if (tx.searching.value) ChatSearchBar(vm, tx) { jump(it, false) }
        // In-chat actions from the content screen close that screen first, then reply or jump in
        // the chat.
        if (media.content.value) ChatContentScreen(media, ItemActions(
            copy = { CopyMessageText(clipboard, it, ctx, menuId, toast)() },
            delete = { deleteTarget.value = it },
            forward = { ForwardMessage(it, ctx, onForward, menuId)() },
            inChat = { media.content.value = false; jump(it.id, false) },
            info = { tx.info.value = it },
            reply = { media.content.value = false; replyTo.value = it; editingId.value = null },
            save = { scope.launch { downloadMsg(ctx, it) } },
            select = { media.contentSelected.add(it.id) },
            share = { MenuShareAction(scope, menuId, it, ctx, toast)() },
        )) { m ->
            when {
                // Photos open the viewer, videos the player and voice messages play back; anything
                // else opens its link, or its mediaUrl when the link is blank.
                m.kind == MsgKind.PHOTO -> media.viewer.value = m
                m.kind == MsgKind.VIDEO -> media.video.value = m
                m.kind == MsgKind.VOICE -> PlayRowVoice(m, vm, ctx, name)()
                else -> openUrl(m.link.ifBlank { m.mediaUrl })
            }
        }
        // Overlays come after the column in the Box, so they are drawn on top of it.
        ChatTextOverlays(vm, tx, isGroup, jump)
        ChatMediaOverlays(media) { ForwardMessage(it, ctx, onForward, menuId)() }
        if (tx.showFormat.value) QStylePanel(input) { tx.showFormat.value = false }
        // The toast sits 90 dp above the bottom so it clears the input bar.
        toast.value?.let { PelvevexToast(it, Modifier.align(Alignment.BottomCenter).padding(bottom = 90.dp)) }
    }

    // ── Dialogs
    deleteTarget.value?.let { m ->
        // A message not sent yet is not asked about: its upload is cancelled.
        if (m.id < 0) LaunchedEffect(m) { vm.cancelUpload(m.id); deleteTarget.value = null }
        else ScopeDialog(
            title = stringResource(R.string.action_delete),
            onPick = { scope -> vm.deleteMessages(listOf(m.id), scope) },
            onDismiss = { deleteTarget.value = null },
        )
    }
    // ScopeDialog's dismiss hides this dialog whichever scope is picked.
    if (showClear.value) ScopeDialog(stringResource(R.string.chat_menu_clear_chat), { vm.clearChat(it) }) { showClear.value = false }
    // The confirm action hides the dialog before deleteChat is given onBack.
    if (showDeleteChat.value) PelvevexConfirmDialog(
        title = stringResource(R.string.action_delete_chat), message = ui.peerName.ifBlank { name },
        confirmText = stringResource(R.string.action_delete), danger = true,
        onConfirm = { showDeleteChat.value = false; vm.deleteChat(onBack) }, onDismiss = { showDeleteChat.value = false },
    )
    if (showLeave.value) PelvevexConfirmDialog(
        title = stringResource(R.string.chat_menu_leave), message = ui.peerName.ifBlank { name },
        confirmText = stringResource(R.string.chat_menu_leave), danger = true,
        onConfirm = { showLeave.value = false; vm.leaveGroup(onBack) }, onDismiss = { showLeave.value = false },
    )
    if (showMute.value) AlertDialog(
        onDismissRequest = { showMute.value = false },
        title = { Text(stringResource(R.string.action_sound_off)) },
        text = {
            Column {
                // Each duration code goes straight to setMute and closes the dialog.
                listOf("1h" to R.string.mute_1h, "5h" to R.string.mute_5h, "24h" to R.string.mute_24h, "forever" to R.string.mute_forever_short).forEach { (d, label) ->
                    TextButton(onClick = { showMute.value = false; vm.setMute(d) }) { Text(stringResource(label)) }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = { showMute.value = false }) { Text(stringResource(R.string.action_cancel)) } },
    )
}

/** "For me" / "for everyone" choice for deleting messages or clearing the history. */
@Composable
private fun ScopeDialog(title: String, onPick: (String) -> Unit, onDismiss: () -> Unit) {
    // Both buttons close the dialog first and then report "all" or "me". A dismissal from outside
    // the dialog only closes it, without any pick.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        confirmButton = { TextButton(onClick = { onDismiss(); onPick("all") }) { Text(stringResource(R.string.clear_for_all)) } },
        dismissButton = { TextButton(onClick = { onDismiss(); onPick("me") }) { Text(stringResource(R.string.clear_for_me)) } },
    )
}
