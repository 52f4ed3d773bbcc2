/*
 * Renders one row of the chat list. It shows a date chip when the day changes, then a system or
 * moderation chip, an album of several media messages, or a single message bubble. It also wires
 * every menu action of that row to shared screen state and to the view model. The class keeps no
 * state of its own: every MutableState and the SnapshotStateList it receives come from the caller,
 * and its callbacks only write into them (open menu id, selection, reply target, dialogs,
 * fullscreen viewers, toasts) or call the view model. Work that suspends or touches files
 * (sharing, saving, scrolling, opening the sticker panel) runs in the passed coroutine scope. One
 * blink animatable lights both the day chip and a single bubble; which one lights depends on
 * whether highlightDayKey or highlightMsgId matches.
 */
package ru.pelvevex.app.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.pelvevex.app.data.stickers.StickerRepo
import ru.pelvevex.app.data.stickers.packOfUrl

/**
 * The row at an index is read from items, but the day-boundary check reads display, so both lists
 * must hold the same rows in the same order. The scroll target for a reply jump is looked up in
 * rows, which must match the list the LazyListState is scrolling.
 */
internal class ChatRowContent(
    private val items: List<ChatRow>,
    private val display: List<ChatRow>,
    private val blink: Animatable<Float, *>,
    private val onOpenUserPage: (UserRef) -> Unit,
    private val selected: SnapshotStateList<Int>,
    private val name: String,
    private val isGroup: Boolean,
    private val openUrl: (String) -> Unit,
    private val input: RichFieldState,
    private val onOpenGroup: (String?, String?) -> Unit,
    private val highlightDayKey: MutableState<String?>,
    private val selectMode: MutableState<Boolean>,
    private val menuId: MutableState<Int?>,
    private val ui: State<ConversationUiState>,
    private val iAmAdmin: Boolean,
    private val albumViewer: MutableState<Pair<List<Msg>, Int>?>,
    private val vm: ChatViewModel,
    private val replyTo: MutableState<ReplyRefDto?>,
    private val editAlbum: MutableState<List<Msg>?>,
    private val context: Context,
    private val onForwardToPicker: () -> Unit,
    private val saveAlbumPrompt: MutableState<Msg?>,
    private val showBulkDelete: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val toast: MutableState<String?>,
    private val infoTarget: MutableState<Msg?>,
    private val audio: State<AudioPlayback>,
    private val searching: MutableState<Boolean>,
    private val searchQuery: MutableState<String>,
    private val searchMatchIds: State<Set<Int>>,
    private val highlightMsgId: MutableState<Int?>,
    private val fullscreenPhoto: MutableState<Msg?>,
    private val fullscreenVideo: MutableState<Msg?>,
    private val clipboard: ClipboardManager,
    private val deleteTarget: MutableState<Msg?>,
    private val editingId: MutableState<Int?>,
    private val editorTarget: MutableState<Msg?>,
    private val storagePerm: ManagedActivityResultLauncher<String, Boolean>,
    private val pendingSaveMsg: MutableState<Msg?>,
    private val rows: State<List<ChatRow>>,
    private val listState: LazyListState,
    private val keyboard: SoftwareKeyboardController?,
    private val showPanel: MutableState<Boolean>,
    private val showFormat: MutableState<Boolean>,
    private val showEmoji: MutableState<Boolean>,
    private val stickerFocusPack: MutableState<String?>,
    private val stickerFocusNonce: MutableState<Int>,
) {
        // Called once per lazy list item; index must be a valid position in both items and
        // display, or the lookups throw.
        @Composable
        operator fun invoke(itemScope: LazyItemScope, index: Int) {
                // A ChatRow groups one or more messages; first is the representative message,
                // whose id keys the menu and whose day decides the header.
                val row = items[index]
                val m = row.first
                // The chip appears when the entry at index + 1 has a different dayKey, or this is
                // the last entry. Example: if display[5] and display[6] share a day, row 5 gets no
                // chip, and row 6 gets one only if display[7] has another day or does not exist. A
                // blank dayLabel suppresses the chip in every case.
                val showHeader = m.dayLabel.isNotBlank() && (index == display.size - 1 || display[index + 1].first.dayKey != m.dayKey)
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    if (showHeader) {
                        // dayKey is compared as a string with highlightDayKey; only the matching
                        // chip gets the current blink alpha, and every other chip gets 0f.
                        DateChip(m.dayLabel, if (m.dayKey.toString() == highlightDayKey.value) blink.value else 0f)
                    }
                    // System rows get no menu, selection or reply handling; sysType "moderation"
                    // picks a separate bubble, and any other value becomes a plain chip with a
                    // tappable sender.
                    if (m.kind == MsgKind.SYSTEM) {
                        if (m.sysType == "moderation") {
                            ModerationBubble(m = m)
                        } else {
                            SystemChip(
                                text = m.text,
                                senderName = m.senderName,
                                senderPelvevexId = m.senderPelvevexId,
                                onUserTap = { onOpenUserPage(it) },
                            )
                        }
                    } else if (row.isAlbum) {
                        // Альбом из нескольких медиа-сообщений.
                        AlbumRow(
                            messages = row.msgs,
                            selected = selected,
                            selectMode = selectMode.value,
                            menuOpen = menuId.value == m.id,
                            onMenuDismiss = { menuId.value = null },
                            onTapItem = { tapped ->
                                if (selectMode.value) {
                                    // In select mode a tap toggles the tapped album item's own id.
                                    // A long press instead adds the album's first id, so a
                                    // selection can mix item ids.
                                    if (selected.contains(tapped.id)) selected.remove(tapped.id) else selected.add(tapped.id)
                                } else {
                                    // Outside select mode, a tap on any item of the album opens
                                    // the one menu keyed by the first message's id, which is what
                                    // menuOpen compares against.
                                    menuId.value = m.id
                                }
                            },
                            onLongPress = {
                                selectMode.value = true
                                if (!selected.contains(row.first.id)) selected.add(row.first.id)
                            },
                            onOpenItem = { opened -> AlbumViewerOpener(row, albumViewer)(row.msgs.indexOf(opened)) },
                            chatName = name,
                            chatAvatarUrl = ui.value.peerAvatarUrl,
                            onReact = { emoji ->
                                menuId.value = null
                                vm.toggleReaction(m, emoji)
                            },
                            onReply = {
                                menuId.value = null
                                replyTo.value = m.copy(
                                    id = m.id,
                                    text = m.text.ifBlank {
                                        // The reply preview needs some text, so a blank caption
                                        // falls back to "Фото" for a photo and "Файл" for any
                                        // other kind.
                                        if (m.kind == MsgKind.PHOTO) "Фото" else "Файл"
                                    },
                                    senderName = m.senderName,
                                )
                            },
                            onEdit = EditAlbumMenuAction(row, menuId, editAlbum),
                            isPinned = ui.value.pinnedMessageIds.contains(m.id),
                            canPin = canTogglePin(iAmAdmin, ui, m),
                            onTogglePin = {
                                menuId.value = null
                                if (ui.value.pinnedMessageIds.contains(m.id)) {
                                    // Whether to pin or unpin is read from the current ui state at
                                    // click time, not from the isPinned value passed when the row
                                    // was composed.
                                    vm.unpinMessage(m)
                                } else {
                                    // Pinning and unpinning act on the album's first message only.
                                    vm.pinMessage(m)
                                }
                            },
                            onSelectMessages = {
                                menuId.value = null
                                selectMode.value = true
                                if (!selected.contains(row.first.id)) selected.add(row.first.id)
                            },
                            onForward = {
                                ForwardRowMessages(row, context, onForwardToPicker, menuId)()
                            },
                            onSave = {
                                menuId.value = null
                                saveAlbumPrompt.value = row.first
                            },
                            onBulkDelete = {
                                menuId.value = null
                                selected.clear()
                                selected.addAll(row.msgs.map { it.id })
                                showBulkDelete.value = true
                            },
                            onShare = {
                                menuId.value = null
                                scope.launch {
                                    // Sharing runs in the coroutine; any exception thrown while
                                    // building or launching the share turns into a toast instead
                                    // of reaching the scope.
                                    runCatching {
                                        // All messages of the album are shared together, not only
                                        // the first one.
                                        shareAlbumFiles(context, row.msgs)
                                    }.onFailure {
                                        // Only the toast text reaches the user; the exception
                                        // itself is not kept.
                                        toast.value = "Не удалось поделиться"
                                    }
                                }
                            },
                            onInfo = {
                                menuId.value = null
                                infoTarget.value = row.first
                            },
                        )
                    } else {
                        // В группе имя/аватар отправителя берутся из самого сообщения.
                        val senderDisplay = when {
                            // In a direct chat, or for one's own message, the chat name is shown.
                            !isGroup || m.mine -> name
                            // In a group, a message from someone else uses its sender name, and
                            // falls back to the chat name when that name is blank.
                            m.senderName.isNotBlank() -> m.senderName
                            else -> name
                        }
                        // The first two branches give the same result: any direct-chat message and
                        // any own message get the peer avatar.
                        val senderAvatar = when {
                            !isGroup && !m.mine -> ui.value.peerAvatarUrl
                            // Only group messages from others reach the last branch, where a blank
                            // sender avatar becomes null rather than an empty URL.
                            !isGroup || m.mine -> ui.value.peerAvatarUrl
                            else -> m.senderAvatarUrl.ifBlank { null }
                        }
                        // В группе для сообщений других показываем имя автора.
                        val msgSender = if (isGroup && !m.mine) m.senderName else ""
                        // A voice bubble shows as playing only when the player is active and its
                        // msgId is this message's id.
                        val voicePlaying = audio.value.playing && audio.value.msgId == m.id
                        // Example: positionMs 1500 with durationMs 6000 gives 0.25. A durationMs
                        // of 0 gives 0f instead of dividing, and a position past the end is
                        // clamped to 1f.
                        val voiceProgress = if (audio.value.msgId == m.id && audio.value.durationMs > 0) (audio.value.positionMs.toFloat() / audio.value.durationMs).coerceIn(0f, 1f) else 0f
                        // Most menu callbacks below first set menuId to null, which closes the
                        // open menu before the action runs.
                        MessageRow(
                            m = m,
                            senderName = senderDisplay,
                            senderAvatarUrl = senderAvatar,
                            onOpenUrl = openUrl,
                            onOpenPhoto = { fullscreenPhoto.value = m },
                            onOpenVideo = { vm.fullMediaUrl(m.mediaUrl)?.let { fullscreenVideo.value = m } },
                            voicePlaying = voicePlaying,
                            voiceProgress = voiceProgress,
                            onOpenFile = { runCatching { vm.openAttachment(context, m.mediaUrl, m.fileName, name) }.onFailure { toast.value = "Не удалось открыть файл" } },
                            selected = selected.contains(m.id),
                            selectMode = selectMode.value,
                            menuOpen = menuId.value == m.id,
                            onMenuDismiss = { menuId.value = null },
                            onTap = {
                                if (selectMode.value) {
                                    // Same toggle as for albums, but with this message's own id,
                                    // so a second tap deselects it.
                                    if (selected.contains(m.id)) selected.remove(m.id) else selected.add(m.id)
                                } else {
                                    // Outside select mode a tap only opens this message's menu;
                                    // the menu's entries carry the actual actions.
                                    menuId.value = m.id
                                }
                            },
                            onLongPress = {
                                selectMode.value = true
                                if (!selected.contains(m.id)) selected.add(m.id)
                            },
                            onSelectReply = { toggleSelection(m, selectMode, replyTo) },
                            onReply = { menuId.value = null; replyTo.value = m.copy(id = m.id, text = m.text.ifBlank { if (m.kind == MsgKind.VOICE) "🎤 Голос" else "Файл" }, senderName = m.senderName) },
                            onCopy = {
                                menuId.value = null
                                when {
                                    // Copy picks the first match in this order: link, text,
                                    // attachment, voice placeholder. A message with none of these
                                    // copies nothing and shows no toast.
                                    m.link.isNotBlank() -> { clipboard.setText(AnnotatedString(m.link)); toast.value = "Ссылка скопирована" }
                                    // Text is copied as stored in m.text.
                                    m.text.isNotBlank() -> { clipboard.setText(AnnotatedString(m.text)); toast.value = "Скопировано" }
                                    // An attachment needs both a file name and a media URL;
                                    // copyAttachment reports its outcome through the toast
                                    // callback.
                                    m.fileName.isNotBlank() && m.mediaUrl.isNotBlank() ->
                                        copyAttachment(context, m.mediaUrl, m.fileName, clipboard) { toast.value = it }
                                    // A voice message has no copyable content, so a fixed label is
                                    // put on the clipboard instead.
                                    m.kind == MsgKind.VOICE -> { clipboard.setText(AnnotatedString("Голосовое сообщение")); toast.value = "Скопировано" }
                                }
                            },
                            onForward = {
                                ForwardMessage(m, context, onForwardToPicker, menuId)()
                            },
                            onSelect = {
                                menuId.value = null
                                selectMode.value = true
                                if (!selected.contains(m.id)) selected.add(m.id)
                            },
                            onDelete = { menuId.value = null; deleteTarget.value = m },
                            canEdit = m.mine && m.kind != MsgKind.VOICE,
                            onEdit = {
                                menuId.value = null
                                editingId.value = m.id
                                input.setFromMarkup(if (m.text == "📎 файл") "" else m.text)
                                replyTo.value = null
                                editAlbum.value = null
                            },
                            onEditor = { menuId.value = null; editorTarget.value = m },
                            isPinned = ui.value.pinnedMessageIds.contains(m.id),
                            onTogglePin = {
                                menuId.value = null
                                if (ui.value.pinnedMessageIds.contains(m.id)) vm.unpinMessage(m) else vm.pinMessage(m)
                            },
                            onSaveFile = {
                                menuId.value = null
                                if (android.os.Build.VERSION.SDK_INT < 29 &&
                                    context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                    PackageManager.PERMISSION_GRANTED
                                ) {
                                    // Below API 29 without the write permission, the message is
                                    // kept in pendingSaveMsg while the permission request is in
                                    // flight, and nothing is saved here.
                                    pendingSaveMsg.value = m
                                    // The launcher's result is a Boolean grant flag handled by the
                                    // caller that created it.
                                    storagePerm.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                } else {
                                    // On API 29 and above, or when the permission is already held,
                                    // the save starts at once.
                                    scope.launch {
                                        // Errors from the save are not caught here, unlike share
                                        // and open-file.
                                        saveAttachmentToDownloads(context, m)
                                    }
                                }
                            },
                            canPin = canTogglePin(iAmAdmin, ui, m),
                            onReact = { emoji -> vm.toggleReaction(m, emoji) },
                            searchHit = searching.value && searchQuery.value.isNotBlank() && searchMatchIds.value.contains(m.id),
                            onJumpToMessage = { tid ->
                                scope.launch {
                                    // Each row's messages are searched, not only its first one, so
                                    // a target inside an album resolves to the album's row. A
                                    // message not in rows gives -1 and nothing happens.
                                    val rowIdx = rows.value.indexOfFirst { r -> r.msgs.any { x -> x.id == tid } }
                                    if (rowIdx >= 0) {
                                        // animateScrollToItem suspends until the scroll ends, so
                                        // the highlight below starts only after the row is in
                                        // view.
                                        listState.animateScrollToItem(rowIdx)
                                        // Подсвечиваем пузырь (тот же blink, что у якоря даты)
                                        highlightDayKey.value = null
                                        // The day highlight is cleared first so the shared blink
                                        // lights only the target bubble, whose highlightAlpha
                                        // compares against highlightMsgId.
                                        highlightMsgId.value = tid
                                        // Snapping to 1f restarts the highlight at full strength
                                        // even when a previous blink is still running.
                                        blink.snapTo(1f)
                                    }
                                }
                            },
                            onResend = { menuId.value = null; vm.sendMessage(m.text, replyTo = m.replyToId.toLong().takeIf { it > 0 }, resendId = m.id) },
                            onShare = {
                                menuId.value = null
                                scope.launch {
                                    // Same failure handling as album sharing, but only this single
                                    // message is shared.
                                    runCatching {
                                        // Any exception from building the share shows the same
                                        // toast as a failed album share.
                                        shareMessageContent(context, m)
                                    }.onFailure { toast.value = "Не удалось поделиться" }
                                }
                            },
                            onInfo = { menuId.value = null; infoTarget.value = m },
                            onOpenStickerPack = {
                                // Открывает панель стикеров на паке этого стикера.
                                menuId.value = null
                                scope.launch {
                                    // The keyboard is hidden first so it does not cover the
                                    // sticker panel.
                                    keyboard?.hide()
                                    // The format and emoji panels are closed so only the sticker
                                    // panel opens.
                                    showFormat.value = false
                                    showEmoji.value = false
                                    // The pack is found by this sticker's media URL; if no known
                                    // pack contains it, the focus pack becomes null.
                                    stickerFocusPack.value = StickerRepo.packs().packOfUrl(m.mediaUrl)?.id
                                    // The counter changes on every request, so asking twice for
                                    // the same pack still produces a new value even though the
                                    // pack id is unchanged.
                                    stickerFocusNonce.value = stickerFocusNonce.value + 1
                                    // The panel is shown last, after the focus pack and counter
                                    // are set.
                                    showPanel.value = true
                                }
                            },
                            highlightAlpha = if (m.id == highlightMsgId.value) blink.value else 0f,
                            groupSenderName = msgSender,
                            onOpenGroup = onOpenGroup,
                            onUserTap = onOpenUserPage,
                            onMentionUnresolved = {
                                toast.value = "Такого пользователя в PELVEVEX нет или он не из этого чата"
                            },
                        )
                    }
                }
        }
    }
