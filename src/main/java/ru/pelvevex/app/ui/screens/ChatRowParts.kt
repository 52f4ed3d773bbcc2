/*
 * Draws the rows of a chat screen in Jetpack Compose and holds the small actions those rows
 * trigger. MessageRow renders one message by its kind, with an optional sender avatar, a quote,
 * mention links, status ticks, reactions and a MessageMenu dropdown. AlbumRow does the same for a
 * run of media messages laid out two per line, with one shared menu. Apart from the swipe offset,
 * neither row keeps state of its own: selection, open menus, playback and the highlight fade come
 * in as parameters, and most actions leave through callbacks. The top-level helpers pass share,
 * copy, save and voice playback on to the share sheet, the clipboard, DownloadCenter and
 * AudioController.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.audio.AudioController
import ru.pelvevex.app.audio.AudioState
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.ui.theme.LocalPelvevexColors
import kotlin.math.roundToInt

/** The conversation's state under the name the chat row uses. */
internal typealias ConversationUiState = ChatUi

/** The voice player's state under the name the chat row uses. */
internal typealias AudioPlayback = AudioState

/** A user as the chat row hands it on: the pelvevex id. */
internal typealias UserRef = String

/** The quoted message of a reply, as the input bar holds it. */
internal typealias ReplyRefDto = Msg

/** Quick reactions offered in the message menu. */
private val QUICK_REACTIONS = listOf("👍", "❤️", "😂", "😮", "😢", "🔥")

/** A swipe on a row quotes it, unless messages are being selected. */
internal fun toggleSelection(m: Msg, selectMode: MutableState<Boolean>, replyTo: MutableState<Msg?>) = ReplyIfNotSelecting(m, selectMode, replyTo)()

/** The album's media through the system share sheet, the caption as text; throws when nothing took it. */
internal suspend fun shareAlbumFiles(context: Context, msgs: List<Msg>) {
    // Each message's mediaUrl goes to shareMedia in list order, with the first message's caption
    // as the text, or an empty string for an empty list. check turns a false result from
    // shareMedia into an IllegalStateException, so a failed share reaches the caller as an
    // exception rather than as a return value.
    check(shareMedia(context, msgs.map { it.mediaUrl }, msgs.firstOrNull()?.caption.orEmpty()))
}

/** A message through the system share sheet: text without markup, media with its caption; throws when nothing took it. */
internal suspend fun shareMessageContent(context: Context, m: Msg) {
    // Text messages go out as plain text after stripMarkup; every other kind shares its single
    // mediaUrl with its caption. A false result from either helper becomes an
    // IllegalStateException from check.
    check(if (m.kind == MsgKind.TEXT) shareText(context, stripMarkup(m.text)) else shareMedia(context, listOf(m.mediaUrl), m.caption))
}

/** Copies an attachment's link; [onDone] gets the notice. */
internal fun copyAttachment(context: Context, url: String, fileName: String, clipboard: ClipboardManager, onDone: (String) -> Unit) {
    // The clipboard receives the bare link, not the file itself.
    clipboard.setText(AnnotatedString(url))
    // The notice is the localized copied-link text, a colon and the name; for a file named
    // report.pdf it ends in ": report.pdf".
    onDone(context.getString(R.string.notice_link_copied) + ": " + fileName)
}

/** Saves a message's file to Downloads (photos and videos to the gallery) through DownloadCenter. */
internal suspend fun saveAttachmentToDownloads(context: Context, m: Msg): Boolean = downloadMsg(context, m)

/** A voice message's play button: the playing one pauses or resumes, another starts and is marked played. */
internal fun playVoice(vm: ChatViewModel, context: Context, name: String, msg: Msg) {
    // AudioController holds one current message id. A tap on that same message toggles pause and
    // resume, and any other tap starts the new clip from its mediaUrl. Only another member's
    // message is reported through markPlayed, so the user's own voice notes are never marked as
    // played from here.
    if (AudioController.state.value.msgId == msg.id) AudioController.toggle()
    else { AudioController.play(context, msg.id, msg.mediaUrl); if (!msg.mine) vm.markPlayed(msg.id) }
}

/**
 * These plain setters write the given MutableState; because value is snapshot state, Compose
 * recomposes whatever reads it.
 */
internal fun setAutoScrolling(autoScrolling: MutableState<Boolean>, value: Boolean) { autoScrolling.value = value }
internal fun setShowClearDialog(showClearDialog: MutableState<Boolean>, value: Boolean) { showClearDialog.value = value }
internal fun setEditAlbum(editAlbum: MutableState<List<Msg>?>, value: List<Msg>?) { editAlbum.value = value }

/** A day's chip over its first message; [alpha] is the blink after a jump to that day. */
@Composable
internal fun DateChip(label: String, alpha: Float) {
    val c = LocalPelvevexColors.current
    Box(Modifier.fillMaxWidth().padding(vertical = 4.dp), contentAlignment = Alignment.Center) {
        // Two backgrounds stack: surfaceLight underneath and primary at half the blink alpha on
        // top. An alpha of 1 tints the chip with primary at 0.5, and an alpha of 0 leaves only
        // surfaceLight.
        Text(
            label,
            Modifier.clip(RoundedCornerShape(10.dp)).background(c.surfaceLight).background(c.primary.copy(alpha = 0.5f * alpha))
                .padding(horizontal = 10.dp, vertical = 3.dp),
            color = c.textSecondary, fontSize = 12.sp,
        )
    }
}

/** A system line in the middle of the chat; the member it names opens their page. */
@Composable
internal fun SystemChip(text: String, senderName: String, senderPelvevexId: String, onUserTap: (UserRef) -> Unit) {
    val c = LocalPelvevexColors.current
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        // The name is drawn only when non-blank and takes taps only when the sender has a pelvevex
        // id; its trailing space keeps it apart from the line's text.
        if (senderName.isNotBlank()) Text(
            "$senderName ", Modifier.clickable(enabled = senderPelvevexId.isNotBlank()) { onUserTap(senderPelvevexId) },
            color = c.accent, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
        )
        Text(text, color = c.textMuted, fontSize = 12.sp)
    }
}

/** A moderation notice: who acted, what, and when, framed apart from the messages. */
@Composable
internal fun ModerationBubble(m: Msg) {
    val c = LocalPelvevexColors.current
    Box(Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 4.dp), contentAlignment = Alignment.Center) {
        Column(
            Modifier.clip(RoundedCornerShape(12.dp)).border(1.dp, c.warning, RoundedCornerShape(12.dp)).background(c.surface)
                .padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A blank actor name is left out, so the notice then shows only its text and time.
            if (m.senderName.isNotBlank()) Text(m.senderName, color = c.warning, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Text(m.text, color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp)
            Text(m.time, color = c.textMuted, fontSize = 11.sp)
        }
    }
}

/** The bubble's background: its selection, the blink after a jump, or nothing. */
@Composable
private fun rowBackground(selected: Boolean, highlightAlpha: Float): Color {
    val c = LocalPelvevexColors.current
    return when {
        // Selection wins over the blink, so a selected row keeps a steady 0.18 tint. Otherwise a
        // highlightAlpha of 0.5 gives primary at 0.4 × 0.5 = 0.2, and the tint fades out as the
        // caller lowers highlightAlpha to 0.
        selected -> c.primary.copy(alpha = 0.18f)
        highlightAlpha > 0f -> c.primary.copy(alpha = 0.4f * highlightAlpha)
        else -> Color.Transparent
    }
}

/**
 * Draws each reaction as an emoji-and-count pill, or nothing when there are none. The user's own
 * reactions get a stronger tint (0.3 against 0.12), and a tap passes that emoji to onReact.
 */
@Composable
private fun Reactions(m: Msg, fg: Color, onReact: (String) -> Unit) {
    if (m.reactions.isNotEmpty()) Row(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        m.reactions.forEach { r ->
            Text(
                "${r.emoji} ${r.count}",
                Modifier.clip(RoundedCornerShape(10.dp)).background(fg.copy(alpha = if (r.mine) 0.3f else 0.12f))
                    .clickable { onReact(r.emoji) }.padding(horizontal = 6.dp, vertical = 2.dp),
                color = fg, fontSize = 12.sp,
            )
        }
    }
}

@Composable
private fun QuickReactions(onReact: (String) -> Unit) {
    Row(Modifier.padding(horizontal = 8.dp)) {
        // Each emoji in QUICK_REACTIONS is a tap target that hands its emoji to onReact;
        // MessageMenu wraps onReact so that the menu also closes.
        QUICK_REACTIONS.forEach { e -> Text(e, Modifier.clickable { onReact(e) }.padding(6.dp), fontSize = 20.sp) }
    }
}

/** Plain text whose @ids are links: a known user opens their page, another shows [onUnresolved]. */
@Composable
private fun MentionText(text: String, color: Color, onUserTap: (UserRef) -> Unit, onUnresolved: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val accent = LocalPelvevexColors.current.accent
    val annotated = buildAnnotatedString {
        // at is the index just past the previous mention, so the plain text between mentions is
        // copied exactly once. For "hi @bob and @eve" the output is "hi ", a link "@bob", " and ",
        // a link "@eve", then an empty tail.
        var at = 0
        MENTION_RE.findAll(text).forEach { mm ->
            append(text.substring(at, mm.range.first))
            // The link tag is the id without its @, while the visible text keeps the @.
            val vid = mm.groupValues[1]
            withLink(LinkAnnotation.Clickable(vid, TextLinkStyles(SpanStyle(color = accent))) {
                // Each tap starts a coroutine in the composition's scope that asks AuthRepository
                // for the user. Only an Ok result opens their page; any other result calls
                // onUnresolved.
                scope.launch { if (AuthRepository(ctx).getUser(vid) is ApiResult.Ok) onUserTap(vid) else onUnresolved() }
            }) { append(mm.value) }
            // range.last is inclusive, so adding 1 points at the first character after the
            // mention.
            at = mm.range.last + 1
        }
        // The text after the last mention, or the whole text if no mention matched, is appended as
        // plain text.
        append(text.substring(at))
    }
    Text(annotated, color = color, fontSize = 15.sp)
}

private val MENTION_RE = Regex("(?<![\\w@])@([A-Za-z0-9_.]{2,32})")

/**
 * One message of the chat: the sender (groups), forward and quote marks, the content of its kind, time
 * and ticks, reactions and its menu. A tap opens the menu (or toggles it in select mode), a long press
 * starts selecting, a sideways swipe quotes it.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun MessageRow(
    m: Msg, senderName: String, senderAvatarUrl: String?,
    onOpenUrl: (String) -> Unit, onOpenPhoto: () -> Unit, onOpenVideo: () -> Unit,
    voicePlaying: Boolean, voiceProgress: Float, onOpenFile: () -> Unit,
    selected: Boolean, selectMode: Boolean, menuOpen: Boolean, onMenuDismiss: () -> Unit,
    onTap: () -> Unit, onLongPress: () -> Unit, onSelectReply: () -> Unit,
    onReply: () -> Unit, onCopy: () -> Unit, onForward: () -> Unit, onSelect: () -> Unit, onDelete: () -> Unit,
    canEdit: Boolean, onEdit: () -> Unit, onEditor: () -> Unit, isPinned: Boolean, onTogglePin: () -> Unit,
    onSaveFile: () -> Unit, canPin: Boolean, onReact: (String) -> Unit, searchHit: Boolean,
    onJumpToMessage: (Int) -> Unit, onResend: () -> Unit, onShare: () -> Unit, onInfo: () -> Unit,
    onOpenStickerPack: () -> Unit, highlightAlpha: Float, groupSenderName: String,
    onOpenGroup: (String?, String?) -> Unit, onUserTap: (UserRef) -> Unit, onMentionUnresolved: () -> Unit,
) {
    val c = LocalPelvevexColors.current
    val ctx = LocalContext.current
    // This is the row's horizontal swipe offset in pixels. The drag handlers below receive it and
    // the offset modifier reads it, so the row follows the finger.
    val offsetX = remember { mutableStateOf(0f) }
    // Own messages sit on the brand gradient and use onBrand, while others use the surface and
    // onSurface. fg then tints every foreground item in the bubble.
    val fg = if (m.mine) c.onBrand else MaterialTheme.colorScheme.onSurface
    // In select mode, a tap on a photo, video, voice or file control toggles the message, like a
    // tap on the bubble, instead of opening the media.
    val media = { open: () -> Unit -> if (selectMode) onTap() else open() }
    // Keying pointerInput on m.id restarts the drag detector when this row shows another message,
    // so the swipe handlers are rebuilt for it. The offset shifts the row by the rounded pixel
    // value.
    Row(
        Modifier.fillMaxWidth().background(rowBackground(selected, highlightAlpha))
            .pointerInput(m.id) { detectHorizontalDragGestures(onDragEnd = SwipeRelease(onSelectReply, offsetX), onHorizontalDrag = SwipeDrag(offsetX)) }
            .offset { IntOffset(offsetX.value.roundToInt(), 0) }
            .padding(horizontal = 10.dp, vertical = 2.dp),
        horizontalArrangement = if (m.mine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Bottom,
    ) {
        // In a group the sender's avatar stands beside the bubble and opens their page; the name in the
        // bubble takes no taps, so a tap on the message is the message's.
        if (groupSenderName.isNotBlank()) {
            // The avatar's tap is disabled when senderPelvevexId is blank, so such senders show a
            // plain avatar.
            ChatAvatar(senderName, 30.dp, senderAvatarUrl, Modifier.clickable(enabled = m.senderPelvevexId.isNotBlank()) { onUserTap(m.senderPelvevexId) })
            Spacer(Modifier.width(6.dp))
        }
        // Story shares and texts that hasLinkCard accepts skip the normal bubble. The card is
        // drawn in a Box that takes the same tap and long press, and a positive storyId takes
        // precedence over a link card.
        if (m.storyId > 0 || hasLinkCard(m.text)) Box(Modifier.combinedClickable(onClick = onTap, onLongClick = onLongPress)) {
            if (m.storyId > 0) StoryCardBubble(m, senderName, senderAvatarUrl, StoryOpenAction)
            else LinkCardBubble(m.text, m.mine, m.time, { id, title -> onOpenGroup(id.toString(), title) }, onUserTap) {
                // Any message the link card passes back is shown as a short Toast.
                Toast.makeText(ctx, it, Toast.LENGTH_SHORT).show()
            }
            // The menu sits inside the card's Box so the dropdown anchors to the card; return@Row
            // then ends the row before the standard bubble is built.
            MessageMenu(m, menuOpen, onMenuDismiss, onReact, onResend, onReply, onCopy, canEdit, onEdit, onEditor, canPin, isPinned, onTogglePin, onForward, onSaveFile, onShare, onOpenStickerPack, onSelect, onInfo, onDelete)
            return@Row
        }
        // The standard bubble is at most 300dp wide. A search hit adds a warning border, and in
        // select mode the bubble reports its selected state through semantics.
        Column(
            Modifier.widthIn(max = 300.dp).clip(RoundedCornerShape(16.dp))
                .then(if (m.mine) Modifier.background(c.brandGradient) else Modifier.background(c.surface))
                .then(if (searchHit) Modifier.border(2.dp, c.warning, RoundedCornerShape(16.dp)) else Modifier)
                .then(if (selectMode) Modifier.semantics { this.selected = selected } else Modifier)
                .combinedClickable(onClick = onTap, onLongClick = onLongPress)
                .padding(horizontal = 12.dp, vertical = 7.dp),
        ) {
            if (groupSenderName.isNotBlank()) Text(groupSenderName, color = c.accent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            if (m.forwardedFromName.isNotBlank()) Text("↪ ${m.forwardedFromName}", color = fg.copy(alpha = 0.7f), fontSize = 12.sp)
            // A quote shows when replyToId is non-zero, with "…" in place of a blank quoted text.
            // Its tap jumps to the quoted message by id, or toggles selection in select mode.
            if (m.replyToId != 0) Text(
                m.replyText.ifBlank { "…" },
                Modifier.padding(bottom = 4.dp).clip(RoundedCornerShape(6.dp)).background(fg.copy(alpha = 0.12f))
                    .clickable { if (selectMode) onTap() else onJumpToMessage(m.replyToId) }.padding(horizontal = 8.dp, vertical = 3.dp),
                color = fg.copy(alpha = 0.85f), fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis,
            )
            when (m.kind) {
                // Photos and stickers prefer the thumbnail and fall back to the full mediaUrl.
                // Stickers are 140dp, fitted and not tappable; photos are 220dp, cropped, and open
                // the viewer.
                MsgKind.PHOTO, MsgKind.STICKER -> AsyncImage(
                    model = m.thumbUrl.ifBlank { m.mediaUrl }, contentDescription = stringResource(if (m.kind == MsgKind.STICKER) R.string.kind_sticker else R.string.kind_photo),
                    modifier = Modifier.size(if (m.kind == MsgKind.STICKER) 140.dp else 220.dp).clip(RoundedCornerShape(10.dp))
                        .then(if (m.kind == MsgKind.PHOTO) Modifier.clickable { media(onOpenPhoto) } else Modifier),
                    contentScale = if (m.kind == MsgKind.STICKER) ContentScale.Fit else ContentScale.Crop,
                )
                // Videos show the poster over black when there is one, always with a play icon;
                // the tap goes through media, so select mode toggles instead of opening.
                MsgKind.VIDEO -> Box(Modifier.size(220.dp).clip(RoundedCornerShape(10.dp)).background(Color.Black).clickable { media(onOpenVideo) }, contentAlignment = Alignment.Center) {
                    if (m.poster.isNotBlank()) AsyncImage(m.poster, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    Icon(painterResource(R.drawable.ic_play), stringResource(R.string.kind_video), Modifier.size(40.dp), tint = Color.White)
                }
                // The voice control only calls onOpenFile. The icon and the bar follow
                // voicePlaying and voiceProgress as the caller passes them in.
                MsgKind.VOICE -> Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        painterResource(if (voicePlaying) R.drawable.ic_pause else R.drawable.ic_play), stringResource(if (voicePlaying) R.string.action_pause else R.string.action_listen),
                        Modifier.size(28.dp).clickable { media(onOpenFile) }, tint = fg,
                    )
                    Spacer(Modifier.width(8.dp))
                    LinearProgressIndicator(progress = { voiceProgress }, modifier = Modifier.width(120.dp), color = fg, trackColor = fg.copy(alpha = 0.25f))
                    Spacer(Modifier.width(8.dp))
                    Text(m.duration, color = fg, fontSize = 12.sp)
                }
                // A file row shows fileName, or a default label when it is blank, clipped to two
                // lines.
                MsgKind.FILE -> Row(Modifier.clickable { media(onOpenFile) }, verticalAlignment = Alignment.CenterVertically) {
                    Icon(painterResource(R.drawable.ic_file), null, Modifier.size(26.dp), tint = fg)
                    Spacer(Modifier.width(8.dp))
                    Text(m.fileName.ifBlank { stringResource(R.string.file_default_name) }, color = fg, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
                else -> {}
            }
            // Mention links are used only for text without rich markup. Text that hasRich accepts,
            // or text with no mention, goes through CaptionText at 15sp.
            if (m.text.isNotBlank()) {
                if (!hasRich(m.text) && MENTION_RE.containsMatchIn(m.text)) MentionText(m.text, fg, onUserTap, onMentionUnresolved)
                else CaptionText(m.text, fg, 15)
            }
            // The separate link line appears only for text messages whose text does not already
            // contain the link, so a pasted URL is not shown twice.
            if (m.link.isNotBlank() && m.kind == MsgKind.TEXT && !m.text.contains(m.link)) Text(m.link, Modifier.clickable { onOpenUrl(m.link) }, color = c.accent, fontSize = 13.sp)
            // A pending upload's progress; a tap cancels it (deleting a message not sent yet).
            if (m.uploading && m.kind != MsgKind.TEXT) LinearProgressIndicator(progress = { m.progress }, modifier = Modifier.width(160.dp).padding(top = 4.dp).clickable(onClick = onDelete), color = fg)
            // A failed send adds a not-sent line in the error colour; the menu then offers Send
            // through onResend.
            if (m.failed) Text(stringResource(R.string.msg_not_sent), color = c.error, fontSize = 12.sp)
            Row(Modifier.align(Alignment.End), verticalAlignment = Alignment.CenterVertically) {
                if (isPinned) Icon(painterResource(R.drawable.ic_pin), null, Modifier.size(11.dp), tint = fg.copy(alpha = 0.7f))
                Text(m.time + (if (m.edited) stringResource(R.string.edited_mark_suffix) else ""), color = fg.copy(alpha = 0.7f), fontSize = 11.sp)
                // Ticks are checked in the order failed, uploading, read. A message that failed
                // while uploading shows " !" in the error colour, an uploading one shows " ⏱", a
                // read one " ✓✓", and any other one " ✓". Others' messages get no tick.
                if (m.mine) Text(if (m.failed) " !" else if (m.uploading) " ⏱" else if (m.read) " ✓✓" else " ✓", color = if (m.failed) c.error else fg.copy(alpha = 0.8f), fontSize = 11.sp)
            }
            // Reactions and the menu close the bubble; the menu is composed on every pass but
            // stays hidden until menuOpen is true.
            Reactions(m, fg, onReact)
            MessageMenu(m, menuOpen, onMenuDismiss, onReact, onResend, onReply, onCopy, canEdit, onEdit, onEditor, canPin, isPinned, onTogglePin, onForward, onSaveFile, onShare, onOpenStickerPack, onSelect, onInfo, onDelete)
        }
    }
}

/**
 * Builds the dropdown for one message, where sent means its id is positive. A message without a
 * positive id gets only Copy, Info and Delete, plus Send when it failed and the sticker-pack entry
 * for stickers.
 */
@Composable
private fun MessageMenu(
    m: Msg, open: Boolean, onDismiss: () -> Unit, onReact: (String) -> Unit, onResend: () -> Unit, onReply: () -> Unit,
    onCopy: () -> Unit, canEdit: Boolean, onEdit: () -> Unit, onEditor: () -> Unit, canPin: Boolean, isPinned: Boolean,
    onTogglePin: () -> Unit, onForward: () -> Unit, onSaveFile: () -> Unit, onShare: () -> Unit, onOpenStickerPack: () -> Unit,
    onSelect: () -> Unit, onInfo: () -> Unit, onDelete: () -> Unit,
) {
    DropdownMenu(expanded = open, onDismissRequest = onDismiss) {
        val sent = m.id > 0
        // A reaction from the quick row also calls onDismiss, so the menu closes as soon as an
        // emoji is picked.
        if (sent) QuickReactions { onReact(it); onDismiss() }
        if (m.failed) MsgMenuItem(stringResource(R.string.action_send), R.drawable.ic_send, onClick = onResend)
        if (sent) MsgMenuItem(stringResource(R.string.action_reply), R.drawable.ic_reply, onClick = onReply)
        MsgMenuItem(stringResource(R.string.action_copy), R.drawable.ic_copy, onClick = onCopy)
        val visual = m.kind == MsgKind.PHOTO || m.kind == MsgKind.VIDEO
        // Photos and videos route Edit to onEditor and other kinds to onEdit; stickers never show
        // Edit, whatever canEdit says.
        if (sent && canEdit && m.kind != MsgKind.STICKER) MsgMenuItem(stringResource(R.string.action_edit), R.drawable.ic_edit, onClick = if (visual) onEditor else onEdit)
        if (sent && canPin) MsgMenuItem(stringResource(if (isPinned) R.string.action_unpin else R.string.action_pin), R.drawable.ic_pin, onClick = onTogglePin)
        if (sent) MsgMenuItem(stringResource(R.string.action_forward), R.drawable.ic_forward, onClick = onForward)
        // Save appears only when mediaUrl starts with "http", which covers https too, and never
        // for stickers. Photos and videos are labelled save to gallery; other kinds are labelled
        // save to downloads.
        if (sent && m.mediaUrl.startsWith("http") && m.kind != MsgKind.STICKER) MsgMenuItem(
            stringResource(if (visual) R.string.action_save_to_gallery else R.string.action_save_to_downloads), R.drawable.ic_download, onClick = onSaveFile,
        )
        if (sent) MsgMenuItem(stringResource(R.string.action_share), R.drawable.ic_forward, onClick = onShare)
        if (m.kind == MsgKind.STICKER) MsgMenuItem(stringResource(R.string.msg_show_in_stickers), R.drawable.ic_sticker, onClick = onOpenStickerPack)
        if (sent) MsgMenuItem(stringResource(R.string.action_select), R.drawable.ic_check, onClick = onSelect)
        MsgMenuItem(stringResource(R.string.action_info), R.drawable.ic_info, onClick = onInfo)
        // Info and Delete appear for every message, sent or not.
        MsgMenuItem(stringResource(R.string.action_delete), R.drawable.ic_delete, danger = true, onClick = onDelete)
    }
}

/**
 * Several media messages of one album in one bubble: a tap opens the album's menu (or toggles an item
 * in select mode), a double tap opens the item in the viewer, a long press starts selecting.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun AlbumRow(
    messages: List<Msg>, selected: SnapshotStateList<Int>, selectMode: Boolean, menuOpen: Boolean, onMenuDismiss: () -> Unit,
    onTapItem: (Msg) -> Unit, onLongPress: () -> Unit, onOpenItem: (Msg) -> Unit, chatName: String, chatAvatarUrl: String?,
    onReact: (String) -> Unit, onReply: () -> Unit, onEdit: () -> Unit, isPinned: Boolean, canPin: Boolean, onTogglePin: () -> Unit,
    onSelectMessages: () -> Unit, onForward: () -> Unit, onSave: () -> Unit, onBulkDelete: () -> Unit, onShare: () -> Unit, onInfo: () -> Unit,
) {
    val c = LocalPelvevexColors.current
    // messages must be non-empty, because first() throws on an empty list. The first item supplies
    // the side, the colours, the caption, the time and the reactions for the whole album.
    val first = messages.first()
    val fg = if (first.mine) c.onBrand else MaterialTheme.colorScheme.onSurface
    // The album counts as sent only when every item has a positive id, so one pending upload hides
    // the sent-only menu entries for the whole album.
    val sent = messages.all { it.id > 0 }
    // The row is tinted as selected when any item's id is in selected, and it never blinks,
    // because the highlight is fixed at 0.
    Row(
        Modifier.fillMaxWidth().background(rowBackground(messages.any { it.id in selected }, 0f)).padding(horizontal = 10.dp, vertical = 2.dp),
        horizontalArrangement = if (first.mine) Arrangement.End else Arrangement.Start, verticalAlignment = Alignment.Bottom,
    ) {
        // Incoming albums show an avatar that takes no taps, falling back to the chat's name and
        // avatar when the first message carries none.
        if (!first.mine) { ChatAvatar(first.senderName.ifBlank { chatName }, 30.dp, first.senderAvatarUrl.ifBlank { chatAvatarUrl }); Spacer(Modifier.width(6.dp)) }
        Column(
            Modifier.widthIn(max = 300.dp).clip(RoundedCornerShape(16.dp))
                .then(if (first.mine) Modifier.background(c.brandGradient) else Modifier.background(c.surface))
                .combinedClickable(onClick = { onTapItem(first) }, onLongClick = onLongPress).padding(4.dp),
        ) {
            // Items go two per line in list order, so five items give lines of 2, 2 and 1, each
            // tile 144dp square.
            messages.chunked(2).forEach { pair ->
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp), modifier = Modifier.padding(bottom = 4.dp)) {
                    pair.forEach { item ->
                        val page = messages.indexOf(item)
                        // page is the item's index in the whole album; onOpenAt maps an index back
                        // through messages to open the viewer at that item.
                        Box(
                            Modifier.size(144.dp).clip(RoundedCornerShape(10.dp)).background(Color.Black)
                                .then(if (selectMode) Modifier.semantics { this.selected = item.id in selected } else Modifier)
                                .pointerInput(item.id, selectMode) {
                                    // Keying on item.id and selectMode rebuilds the gesture
                                    // handler when select mode flips, so it always holds the
                                    // current callbacks for open, long press and tap.
                                    albumRowTapGestures(onOpenAt = { onOpenItem(messages[it]) }, page = page, onLongPress = onLongPress, onTap = { onTapItem(item) })
                                },
                            contentAlignment = Alignment.Center,
                        ) {
                            val video = item.kind == MsgKind.VIDEO
                            // Video tiles show the poster, and photo tiles show the thumbnail or
                            // else the full mediaUrl, always cropped to fill the square.
                            AsyncImage(
                                if (video) item.poster else item.thumbUrl.ifBlank { item.mediaUrl }, stringResource(if (video) R.string.kind_video else R.string.kind_photo),
                                Modifier.fillMaxSize(), contentScale = ContentScale.Crop,
                            )
                            if (video) Icon(painterResource(R.drawable.ic_play), null, Modifier.size(32.dp), tint = Color.White)
                            // Each uploading item shows its own progress bar along the tile's
                            // bottom edge.
                            if (item.uploading) LinearProgressIndicator(progress = { item.progress }, Modifier.align(Alignment.BottomCenter).fillMaxWidth(), color = Color.White)
                        }
                    }
                }
            }
            Column(Modifier.padding(horizontal = 8.dp)) {
                // The caption, time, pin mark and reactions all come from the first message only.
                if (first.caption.isNotBlank()) CaptionText(first.caption, fg, 15)
                Row(Modifier.align(Alignment.End), verticalAlignment = Alignment.CenterVertically) {
                    if (isPinned) Icon(painterResource(R.drawable.ic_pin), null, Modifier.size(11.dp), tint = fg.copy(alpha = 0.7f))
                    Text(first.time, color = fg.copy(alpha = 0.7f), fontSize = 11.sp)
                }
                Reactions(first, fg, AlbumRowReact(onReact))
            }
            // The album menu has no Copy or Send entry, and Edit shows only for sent albums whose
            // first message is the user's own. Info and the bulk delete stay available before
            // every item is sent.
            DropdownMenu(expanded = menuOpen, onDismissRequest = onMenuDismiss) {
                if (sent) QuickReactions(AlbumRowReact(onReact))
                if (sent) MsgMenuItem(stringResource(R.string.action_reply), R.drawable.ic_reply, onClick = onReply)
                if (sent && first.mine) MsgMenuItem(stringResource(R.string.action_edit), R.drawable.ic_edit, onClick = onEdit)
                if (sent && canPin) MsgMenuItem(stringResource(if (isPinned) R.string.action_unpin else R.string.action_pin), R.drawable.ic_pin, onClick = onTogglePin)
                if (sent) MsgMenuItem(stringResource(R.string.action_forward), R.drawable.ic_forward, onClick = onForward)
                if (sent) MsgMenuItem(stringResource(R.string.action_save_to_gallery), R.drawable.ic_download, onClick = onSave)
                if (sent) MsgMenuItem(stringResource(R.string.action_share), R.drawable.ic_forward, onClick = onShare)
                if (sent) MsgMenuItem(stringResource(R.string.action_select), R.drawable.ic_check, onClick = onSelectMessages)
                MsgMenuItem(stringResource(R.string.action_info), R.drawable.ic_info, onClick = onInfo)
                MsgMenuItem(stringResource(R.string.action_delete), R.drawable.ic_delete, danger = true, onClick = onBulkDelete)
            }
        }
    }
}
