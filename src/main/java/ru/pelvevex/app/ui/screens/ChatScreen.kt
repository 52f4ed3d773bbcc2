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
import androidx.compose.foundation.lazy.itemsIndexed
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

/** Quick reactions offered in the message menu. */
private val QUICK_REACTIONS = listOf("👍", "❤️", "😂", "😮", "😢", "🔥")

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
    val args = (LocalViewModelStoreOwner.current as? NavBackStackEntry)?.arguments
    val groupChatId = args?.getString("chatId")?.toLongOrNull()
    val isGroup = groupChatId != null
    val vid = args?.getString("vid").orEmpty()
    val name = (if (isGroup) args?.getString("title") else args?.getString("name")).orEmpty()
    val vm: ChatViewModel = viewModel()
    val ctx = LocalContext.current
    val c = LocalPelvevexColors.current
    val ui by vm.state.collectAsState()
    val uiState = vm.state.collectAsState()
    val typing by vm.typing.collectAsState()
    val audio by AudioController.state.collectAsState()
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current

    LaunchedEffect(vm) { if (groupChatId != null) vm.openGroup(groupChatId, name) else vm.open(vid, name) }
    // Live events of this chat: each collector drops what belongs to other chats.
    LaunchedEffect(vm) {
        launch { Realtime.events.collect(ChatMessageCollector(isGroup, vm, vid)) }
        launch { Realtime.typing.collect(TypingCollector(isGroup, vm, vid)) }
        if (!isGroup) launch { Realtime.presence.collect(PresenceCollector(vid, vm)) }
        launch { Realtime.read.collect(PeerReadCollector(vm)) }
        launch { Realtime.edited.collect(RemoteEditCollector(vm)) }
        launch { Realtime.deleted.collect(RemoteDeletedCollector<Unit>(vm)) }
        launch { Realtime.pins.collect(RemotePinsCollector(vm)) }
        launch { Realtime.reactions.collect(RemoteReactionCollector(vm)) }
        launch { Realtime.played.collect(RemotePlayedCollector(vm)) }
        launch { Realtime.connected.collect(CatchUpCollector(vm)) }
        if (groupChatId != null) launch { Realtime.group.collect(GroupRealtimeCollector(groupChatId, vm)) }
    }
    // The open-chat marker (no banner, no unread bump for this chat); re-set once the chat id is known.
    DisposableEffect(ui.loading, vm.messages.size > 0) {
        val cid = vm.currentChatId()
        if (!isGroup) { Realtime.currentChatVid = vid; AppLive.openChatPartner = vid }
        if (cid > 0) { Realtime.currentChatId = cid; AppLive.openChatId = cid }
        val reset = CurrentChatReset(vid, cid)
        onDispose {
            reset.dispose()
            if (AppLive.openChatPartner == vid) AppLive.openChatPartner = null
            if (AppLive.openChatId == cid) AppLive.openChatId = null
        }
    }
    // Arrived here from the forward picker: send the pending selection into this chat once.
    val forwardChecked = rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        if (!forwardChecked.value) {
            forwardChecked.value = true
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
    LaunchedEffect(toast.value) { if (toast.value != null) { kotlinx.coroutines.delay(2000); toast.value = null } }
    val media = rememberChatMedia(vm, isGroup, name.ifBlank { vid }, toast)

    // Files go out at once; photos and videos open the preview, to be sent as one album.
    val attach = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        val mimes = uris.associateWith { u -> runCatching { ctx.contentResolver.getType(u) }.getOrNull().orEmpty() }
        val (visual, files) = uris.partition { mimes.getValue(it).startsWith("image") || mimes.getValue(it).startsWith("video") }
        files.forEach { vm.sendFile(it) }
        if (visual.isNotEmpty()) media.preview.value = visual.map { it.toString() to mimes.getValue(it).startsWith("video") }
    }
    // A voice message's play button: the playing one pauses or resumes, another starts and is marked played.
    val playVoice: (Msg) -> Unit = { m ->
        if (audio.msgId == m.id) AudioController.toggle() else { AudioController.play(ctx, m.id, m.mediaUrl); if (!m.mine) vm.markPlayed(m.id) }
    }
    val openUrl: (String) -> Unit = { url ->
        runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }

    val listState = rememberLazyListState()
    // A message can arrive twice (send answer and a poll), so ids are made unique for the list keys.
    val newestFirst = vm.messages.distinctBy { it.id }.asReversed()
    val rows = androidx.compose.runtime.rememberUpdatedState(newestFirst.map { ChatRow(listOf(it)) })
    val jump: (Int, Boolean) -> Unit = { id, byDate -> jumpAndBlink(scope, rows, listState, tx.blink, tx.hlDay, tx.hlMsg, id, byDate) }
    // Older history when the top (the end of the reversed list) comes near.
    LaunchedEffect(listState) {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect { last -> if (last >= vm.messages.size - 5) vm.loadOlder() }
    }
    // A new newest message scrolls the list down to it when it was at the bottom.
    LaunchedEffect(vm.messages.lastOrNull()?.id) {
        if (listState.firstVisibleItemIndex <= 1) listState.scrollToItem(0)
    }

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).swipeBack(onBack)) {
        Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().imePadding()) {
            // ── Header
            Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = ChatScreenBackAction1(onBack)) {
                    Icon(painterResource(R.drawable.ic_arrow_back), stringResource(R.string.action_back), tint = MaterialTheme.colorScheme.onBackground)
                }
                val title = ui.peerName.ifBlank { name }
                // A group's header opens its profile and settings.
                val groupProfile = remember { mutableStateOf(false) }
                if (groupProfile.value && groupChatId != null) GroupProfileScreen(groupChatId, { groupProfile.value = false; vm.refreshGroup() }, onBack, onOpenChat)
                ChatAvatar(title, 40.dp, ui.peerAvatarUrl)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f).clickable(enabled = isGroup) { groupProfile.value = true }) {
                    Text(title, color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    val sub = when {
                        typing != null -> stringResource(R.string.typing_text)
                        isGroup -> pluralStringResource(R.plurals.members_count, ui.membersCount, ui.membersCount)
                        ui.online -> stringResource(R.string.status_online)
                        else -> lastSeenText(ctx, ui.lastSeen)
                    }
                    Text(sub, color = if (typing != null || ui.online) c.primary else c.textMuted, fontSize = 12.sp, maxLines = 1)
                }
                Box {
                    IconButton(onClick = { topMenu.value = true }) {
                        Icon(painterResource(R.drawable.ic_more), stringResource(R.string.cd_menu), tint = c.textSecondary)
                    }
                    DropdownMenu(expanded = topMenu.value, onDismissRequest = { topMenu.value = false }) {
                        if (ui.muted) DropdownMenuItem(text = { Text(stringResource(R.string.action_sound_on)) }, onClick = { topMenu.value = false; vm.setMute("off") })
                        else DropdownMenuItem(text = { Text(stringResource(R.string.action_sound_off)) }, onClick = MuteMenuAction(topMenu, showMute))
                        DropdownMenuItem(text = { Text(stringResource(R.string.action_search)) }, onClick = ChatSearchMenuAction({ tx.searching.value = true }, topMenu))
                        DropdownMenuItem(text = { Text(stringResource(R.string.pin_list_title)) }, onClick = { topMenu.value = false; tx.showPinned.value = true })
                        DropdownMenuItem(text = { Text(stringResource(R.string.chat_menu_clear_chat)) }, onClick = ClearHistoryMenuAction(topMenu, showClear))
                        ChatMediaMenuItems(media, topMenu)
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
                Row(
                    Modifier.fillMaxWidth().background(c.surface).clickable {
                        val i = newestFirst.indexOfFirst { it.id == pid }
                        if (i >= 0) scope.launch { listState.animateScrollToItem(i) }
                    }.padding(horizontal = 14.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(painterResource(R.drawable.ic_pin), null, Modifier.size(16.dp), tint = c.primary)
                    Spacer(Modifier.width(8.dp))
                    Text(pm?.let { copyText(it, ctx) } ?: "…", Modifier.weight(1f), color = MaterialTheme.colorScheme.onBackground, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Icon(painterResource(R.drawable.ic_close), stringResource(R.string.action_unpin), Modifier.size(16.dp).clickable { vm.unpin(pid) }, tint = c.textMuted)
                }
            }
            // ── Messages, newest at the bottom
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = listState, reverseLayout = true, verticalArrangement = Arrangement.spacedBy(2.dp)) {
                itemsIndexed(newestFirst, key = { _, m -> m.id }) { i, m ->
                    Column(Modifier.fillMaxWidth()) {
                        val older = newestFirst.getOrNull(i + 1)
                        if (m.dayLabel.isNotBlank() && (older == null || older.dayKey != m.dayKey)) DayChip(m.dayLabel)
                        ChatMessageFrame(m, tx, replyTo) { MessageBubble(
                            m = m, isGroup = isGroup, audio = audio,
                            pinned = m.id in ui.pinnedMessageIds,
                            menuId = menuId,
                            onOpenUrl = { u ->
                                val album = if (m.groupId.isBlank()) emptyList() else vm.messages.filter { it.groupId == m.groupId }.sortedBy { it.groupPos }
                                if (album.size > 1 && (m.kind == MsgKind.PHOTO || m.kind == MsgKind.VIDEO)) AlbumViewerOpener(ChatRow(album), media.albumViewer)(album.indexOf(m))
                                else if (m.kind == MsgKind.PHOTO) media.viewer.value = m else if (m.kind == MsgKind.VIDEO) media.video.value = m else openUrl(u)
                            },
                            onSender = { if (m.senderPelvevexId.isNotBlank()) onOpenChat(m.senderPelvevexId, m.senderName) },
                            onVoice = { playVoice(m) },
                            onReact = MenuReactAction(vm, m, menuId),
                            onReply = { menuId.value = null; replyTo.value = m; editingId.value = null },
                            onCopy = CopyMessageText(clipboard, m, ctx, menuId, toast),
                            onEdit = MenuEditAction(m, input, menuId, media.editAlbum, editingId, replyTo),
                            onPin = MenuPinAction(m, vm, menuId, uiState), canPin = canTogglePin(!isGroup || ui.myRole != "member", uiState, m),
                            onForward = ForwardMessage(m, ctx, onForward, menuId),
                            onDelete = { menuId.value = null; deleteTarget.value = m },
                            onCancelUpload = { vm.cancelUpload(m.id) },
                            extraMenu = { ChatMessageMenuExtras(m, tx, menuId) },
                            text = { CaptionText(m.text, it, 15) },
                            card = if (m.storyId > 0) ({ StoryCardBubble(m, ui.peerName.ifBlank { name }, ui.peerAvatarUrl, StoryOpenAction) })
                            else if (hasLinkCard(m.text)) ({ LinkCardBubble(m.text, m.mine, m.time, onOpenGroup, onOpenUser) { toast.value = it } }) else null,
                        ) }
                    }
                }
            }
            // ── Input bar
            val quoted = replyTo.value
            if (quoted != null || editingId.value != null) {
                Row(Modifier.fillMaxWidth().background(c.surface).padding(horizontal = 14.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        if (quoted != null) "${stringResource(R.string.action_reply)}: ${copyText(quoted, ctx)}" else stringResource(R.string.action_edit),
                        Modifier.weight(1f), color = c.primary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    )
                    Icon(painterResource(R.drawable.ic_close), stringResource(R.string.action_cancel), Modifier.size(18.dp).clickable {
                        if (editingId.value != null) input.clear()
                        replyTo.value = null; editingId.value = null
                    }, tint = c.textMuted)
                }
            }
            Row(Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                ChatAttachButton(media) { attach.launch("*/*") }
                ChatMediaButtons(media)
                ChatComposerField(input, tx, Modifier.weight(1f)) { vm.notifyTyping("text") }
                ChatRecordButton(media)
                IconButton(
                    enabled = !input.isBlank(),
                    onClick = {
                        val text = input.toMarkup().trim()
                        val editing = editingId.value
                        if (editing != null) vm.editMessage(editing, text) else vm.send(text, replyTo.value?.id?.toLong())
                        input.clear(); replyTo.value = null; editingId.value = null
                    },
                ) {
                    Icon(painterResource(R.drawable.ic_send), stringResource(R.string.action_send), tint = if (!input.isBlank()) c.primary else c.textMuted)
                }
            }
            ChatMediaPanel(media, input)
        }
        if (tx.selectMode.value) ChatSelectionBar(vm, tx, onForward) { clipboard.setText(androidx.compose.ui.text.AnnotatedString(it)); toast.value = ctx.getString(R.string.notice_copied) }
        else if (tx.searching.value) ChatSearchBar(vm, tx) { jump(it, false) }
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
                m.kind == MsgKind.PHOTO -> media.viewer.value = m
                m.kind == MsgKind.VIDEO -> media.video.value = m
                m.kind == MsgKind.VOICE -> playVoice(m)
                else -> openUrl(m.link.ifBlank { m.mediaUrl })
            }
        }
        ChatTextOverlays(vm, tx, isGroup, jump)
        ChatMediaOverlays(media) { ForwardMessage(it, ctx, onForward, menuId)() }
        if (tx.showFormat.value) QStylePanel(input) { tx.showFormat.value = false }
        toast.value?.let { PelvevexToast(it, Modifier.align(Alignment.BottomCenter).padding(bottom = 90.dp)) }
    }

    // ── Dialogs
    deleteTarget.value?.let { m ->
        ScopeDialog(
            title = stringResource(R.string.action_delete),
            onPick = { scope -> vm.deleteMessages(listOf(m.id), scope) },
            onDismiss = { deleteTarget.value = null },
        )
    }
    if (showClear.value) ScopeDialog(stringResource(R.string.chat_menu_clear_chat), { vm.clearChat(it) }) { showClear.value = false }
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
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        confirmButton = { TextButton(onClick = { onDismiss(); onPick("all") }) { Text(stringResource(R.string.clear_for_all)) } },
        dismissButton = { TextButton(onClick = { onDismiss(); onPick("me") }) { Text(stringResource(R.string.clear_for_me)) } },
    )
}

@Composable
private fun DayChip(label: String) {
    Box(Modifier.fillMaxWidth().padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
        Text(
            label,
            Modifier.clip(RoundedCornerShape(10.dp)).background(LocalPelvevexColors.current.surfaceLight).padding(horizontal = 10.dp, vertical = 3.dp),
            color = LocalPelvevexColors.current.textSecondary, fontSize = 12.sp,
        )
    }
}

/** One message: sender (groups), forward/reply marks, the content of its kind, time and ticks, reactions, and its menu. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun MessageBubble(
    m: Msg, isGroup: Boolean, audio: AudioState, pinned: Boolean,
    menuId: MutableState<Int?>,
    onOpenUrl: (String) -> Unit, onSender: () -> Unit, onVoice: () -> Unit,
    onReact: (String) -> Unit, onReply: () -> Unit, onCopy: () -> Unit, onEdit: () -> Unit,
    onPin: () -> Unit, onForward: () -> Unit, onDelete: () -> Unit, onCancelUpload: () -> Unit,
    extraMenu: @Composable () -> Unit = {}, text: @Composable (Color) -> Unit = {}, card: (@Composable () -> Unit)? = null,
    canPin: Boolean = true,
) {
    val c = LocalPelvevexColors.current
    if (card != null) return card()
    if (m.kind == MsgKind.SYSTEM) {
        Box(Modifier.fillMaxWidth().padding(vertical = 4.dp), contentAlignment = Alignment.Center) {
            Text(m.text, color = c.textMuted, fontSize = 12.sp)
        }
        return
    }
    val fg = if (m.mine) c.onBrand else MaterialTheme.colorScheme.onSurface
    Box(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 2.dp), contentAlignment = if (m.mine) Alignment.CenterEnd else Alignment.CenterStart) {
        Column(
            Modifier.widthIn(max = 300.dp).clip(RoundedCornerShape(16.dp))
                .then(if (m.mine) Modifier.background(c.brandGradient) else Modifier.background(c.surface))
                .combinedClickable(onClick = { if (m.kind == MsgKind.VOICE) onVoice() else menuId.value = m.id }, onLongClick = { menuId.value = m.id })
                .padding(horizontal = 12.dp, vertical = 7.dp),
        ) {
            if (isGroup && !m.mine && m.senderName.isNotBlank()) {
                Text(m.senderName, Modifier.clickable(onClick = onSender), color = c.accent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
            if (m.forwardedFromName.isNotBlank()) Text("↪ ${m.forwardedFromName}", color = fg.copy(alpha = 0.7f), fontSize = 12.sp)
            if (m.replyToId != 0) {
                Text(
                    m.replyText.ifBlank { "…" },
                    Modifier.padding(bottom = 4.dp).clip(RoundedCornerShape(6.dp)).background(fg.copy(alpha = 0.12f)).padding(horizontal = 8.dp, vertical = 3.dp),
                    color = fg.copy(alpha = 0.85f), fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
            }
            when (m.kind) {
                MsgKind.PHOTO, MsgKind.STICKER -> AsyncImage(
                    model = m.thumbUrl.ifBlank { m.mediaUrl }, contentDescription = stringResource(R.string.kind_photo),
                    modifier = Modifier.size(if (m.kind == MsgKind.STICKER) 140.dp else 220.dp).clip(RoundedCornerShape(10.dp))
                        .clickable { if (m.mediaUrl.startsWith("http")) onOpenUrl(m.mediaUrl) },
                    contentScale = if (m.kind == MsgKind.STICKER) ContentScale.Fit else ContentScale.Crop,
                )
                MsgKind.VIDEO -> Box(Modifier.size(220.dp).clip(RoundedCornerShape(10.dp)).background(Color.Black).clickable { if (m.mediaUrl.isNotBlank()) onOpenUrl(m.mediaUrl) }, contentAlignment = Alignment.Center) {
                    if (m.poster.isNotBlank()) AsyncImage(m.poster, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    Icon(painterResource(R.drawable.ic_play), stringResource(R.string.kind_video), Modifier.size(40.dp), tint = Color.White)
                }
                MsgKind.VOICE -> Row(verticalAlignment = Alignment.CenterVertically) {
                    val playing = audio.playing && audio.msgId == m.id
                    Icon(painterResource(if (playing) R.drawable.ic_pause else R.drawable.ic_play), stringResource(if (playing) R.string.action_pause else R.string.action_listen), Modifier.size(28.dp), tint = fg)
                    Spacer(Modifier.width(8.dp))
                    val p = if (audio.msgId == m.id && audio.durationMs > 0) (audio.positionMs.toFloat() / audio.durationMs).coerceIn(0f, 1f) else 0f
                    LinearProgressIndicator(progress = { p }, modifier = Modifier.width(120.dp), color = fg, trackColor = fg.copy(alpha = 0.25f))
                    Spacer(Modifier.width(8.dp))
                    Text(m.duration, color = fg, fontSize = 12.sp)
                }
                MsgKind.FILE -> Row(Modifier.clickable { if (m.mediaUrl.startsWith("http")) onOpenUrl(m.mediaUrl) }, verticalAlignment = Alignment.CenterVertically) {
                    Icon(painterResource(R.drawable.ic_file), null, Modifier.size(26.dp), tint = fg)
                    Spacer(Modifier.width(8.dp))
                    Text(m.fileName.ifBlank { stringResource(R.string.file_default_name) }, color = fg, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
                else -> {}
            }
            if (m.text.isNotBlank()) text(fg)
            if (m.uploading) LinearProgressIndicator(progress = { m.progress }, modifier = Modifier.width(160.dp).padding(top = 4.dp).clickable(onClick = onCancelUpload), color = fg)
            Row(Modifier.align(Alignment.End), verticalAlignment = Alignment.CenterVertically) {
                if (pinned) Icon(painterResource(R.drawable.ic_pin), null, Modifier.size(11.dp), tint = fg.copy(alpha = 0.7f))
                val meta = m.time + (if (m.edited) stringResource(R.string.edited_mark_suffix) else "")
                Text(meta, color = fg.copy(alpha = 0.7f), fontSize = 11.sp)
                if (m.mine) Text(if (m.failed) " !" else if (m.uploading) " ⏱" else if (m.read) " ✓✓" else " ✓", color = if (m.failed) c.error else fg.copy(alpha = 0.8f), fontSize = 11.sp)
            }
            if (m.reactions.isNotEmpty()) Row(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                m.reactions.forEach { r ->
                    Text(
                        "${r.emoji} ${r.count}",
                        Modifier.clip(RoundedCornerShape(10.dp)).background(if (r.mine) fg.copy(alpha = 0.3f) else fg.copy(alpha = 0.12f))
                            .clickable { onReact(r.emoji) }.padding(horizontal = 6.dp, vertical = 2.dp),
                        color = fg, fontSize = 12.sp,
                    )
                }
            }
            DropdownMenu(expanded = menuId.value == m.id, onDismissRequest = { menuId.value = null }) {
                Row(Modifier.padding(horizontal = 8.dp)) {
                    QUICK_REACTIONS.forEach { e -> Text(e, Modifier.clickable { onReact(e) }.padding(6.dp), fontSize = 20.sp) }
                }
                DropdownMenuItem(text = { Text(stringResource(R.string.action_reply)) }, onClick = onReply)
                DropdownMenuItem(text = { Text(stringResource(R.string.action_copy)) }, onClick = onCopy)
                if (m.mine && m.id > 0 && m.kind != MsgKind.VOICE && m.kind != MsgKind.STICKER) DropdownMenuItem(text = { Text(stringResource(R.string.action_edit)) }, onClick = onEdit)
                if (m.id > 0) {
                    if (canPin) DropdownMenuItem(text = { Text(stringResource(if (pinned) R.string.action_unpin else R.string.action_pin)) }, onClick = onPin)
                    DropdownMenuItem(text = { Text(stringResource(R.string.action_forward)) }, onClick = onForward)
                }
                DropdownMenuItem(text = { Text(stringResource(R.string.action_delete)) }, onClick = onDelete)
                extraMenu()
            }
        }
    }
}
