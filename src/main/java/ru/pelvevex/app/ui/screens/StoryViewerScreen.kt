/*
 * Full-screen story player. It loads the stories of one author (or of one highlight) through
 * AuthRepository, picks a starting story and drives a frame-clock progress loop. That loop steps
 * through the stories and then through the authors of a queue via nextAuthor. Its state lives in
 * remembered MutableState objects, which are handed by reference to helper handlers and suspend
 * functions that change them directly: the index, progress, list, notice and busy flags. A single
 * derived holding flag stops the progress loop and pauses video whenever the user holds, types, or
 * has a menu, sheet, dialog or viewers screen open. Small private composables supply the menu
 * items, the reply bar and the video surface.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.HighlightDto
import ru.pelvevex.app.data.auth.StoryAuthorInfo
import ru.pelvevex.app.data.auth.StoryDto
import ru.pelvevex.app.data.auth.StoryViewerDto
import ru.pelvevex.app.data.auth.TokenStorage
import ru.pelvevex.app.ui.components.PelvevexConfirmDialog
import ru.pelvevex.app.ui.components.PelvevexNotice
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** How long a photo story (or a video without a known duration) stays on screen. */
private const val PHOTO_MS = 5000L

/** Moves to the next author of [queue]; past the last one (or outside a queue) the viewer closes. */
internal fun nextAuthor(queue: List<String>, onBack: () -> Unit, vid: MutableState<String?>, progress: MutableState<Float>) {
    // indexOf gives -1 when the current author is not in the queue (including an empty queue),
    // which closes the viewer. Example: with queue [a, b, c], vid a moves to b, while vid c (index
    // 2 = lastIndex) closes.
    val i = queue.indexOf(vid.value)
    if (i < 0 || i >= queue.lastIndex) onBack()
    else {
        // Changing vid restarts the loading effect, which is keyed on vid.value. Resetting
        // progress keeps the new author from starting with a full bar.
        vid.value = queue[i + 1]
        progress.value = 0f
    }
}

/** Moves to the previous author of [queue]; at the first one the current story restarts. */
internal fun prevAuthor(queue: List<String>, vid: MutableState<String?>, progress: MutableState<Float>) {
    val i = queue.indexOf(vid.value)
    // At index 0, or when the author is not in the queue, vid stays the same and only progress is
    // zeroed.
    if (i > 0) vid.value = queue[i - 1]
    progress.value = 0f
}

/** "just now" / "5 min ago" / "3 h ago", then the date; "" for a blank or unreadable stamp. */
internal fun storyAgo(ctx: Context, iso: String): String = try {
    // Only the first 19 characters are parsed, as UTC, so fractions of a second and any zone
    // suffix after the seconds are ignored.
    val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    // A null parse result is turned into an exception so that the catch below returns "".
    val t = fmt.parse(iso.take(19))?.time ?: throw IllegalArgumentException(iso)
    // Integer division floors the age. A stamp 59 seconds old gives 0 (just now), and one in the
    // future gives a negative value that also lands on just now.
    val min = (System.currentTimeMillis() - t) / 60000
    when {
        min < 1 -> ctx.getString(R.string.time_just_now)
        min < 60 -> ctx.getString(R.string.duration_min, min.toInt())
        // 1440 minutes is 24 hours. For example, 125 minutes gives 125 / 60 = 2, shown as hours.
        min < 1440 -> ctx.getString(R.string.duration_hours, (min / 60).toInt())
        else -> SimpleDateFormat("d MMM", Locale.getDefault()).format(Date(t))
    }
} catch (_: Exception) { "" }

/**
 * Full-screen story viewer drawn over the whole app (see StoryOverlay). Shows the stories of
 * [pelvevexId] — or of the highlight [highlightId] when it is > 0 — starting at [startStoryId]
 * (else the first unseen one). Tap left/right steps, hold pauses, a horizontal swipe changes the
 * author of [queue], a pull down closes. Others' stories are marked viewed, can be liked and
 * replied to; own stories show their viewers and can be saved, added to a highlight or deleted.
 */
@Composable
fun StoryViewerScreen(
    pelvevexId: String,
    onBack: () -> Unit,
    onOpenUser: (String) -> Unit,
    onStartChat: (String, String) -> Unit = StoryViewerNoOpAction,
    startStoryId: Long = 0L,
    queue: List<String> = emptyList(),
    highlightId: Long = 0L,
) {
    BackHandler(onBack = onBack)
    val ctx = LocalContext.current
    // The repository is created once per entry into composition; ctx is not a key.
    val repo = remember { AuthRepository(ctx) }
    val scope = rememberCoroutineScope()
    // This is the signed-in user's normalised id. When it is blank, isOwn below is false for every
    // author.
    val myVid = remember { TokenStorage.normalizeVid(TokenStorage.myPelvevexId(ctx)) }

    // Keyed on the opening arguments, so a fresh open resets the author cursor, while swipes and
    // auto-advance change vid in place.
    val vid = remember(pelvevexId, highlightId) { mutableStateOf<String?>(pelvevexId) }
    val stories = remember { mutableStateOf<List<StoryDto>>(emptyList()) }
    val index = remember { mutableStateOf(0) }
    val progress = remember { mutableStateOf(0f) }
    val paused = remember { mutableStateOf(false) }
    val notice = remember { mutableStateOf<String?>(null) }
    val seenSomething = remember { mutableStateOf(false) }
    var author by remember { mutableStateOf(StoryAuthorInfo()) }
    var loading by remember { mutableStateOf(true) }

    val highlightMenu = remember { mutableStateOf(false) }
    val pickHighlight = remember { mutableStateOf(false) }
    val highlightBusy = remember { mutableStateOf(false) }
    val myHighlights = remember { mutableStateOf<List<HighlightDto>>(emptyList()) }
    val saving = remember { mutableStateOf(false) }
    // Holds the bitmap for the save animation until SaveFlyAnimation reports it has finished.
    val flyFrame = remember { mutableStateOf<Bitmap?>(null) }
    val deleting = remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    var viewersOpen by remember { mutableStateOf(false) }
    val viewers = remember { mutableStateOf<List<StoryViewerDto>>(emptyList()) }
    val viewersLoading = remember { mutableStateOf(false) }
    var replyFocused by remember { mutableStateOf(false) }

    // Leaving the viewer refreshes the rings if anything was seen.
    DisposableEffect(Unit) { StoryViewedDisposable(seenSomething) }

    // Reruns whenever the author, highlight or requested start changes. The list is cleared first
    // so the previous author's stories do not show while the new ones load.
    LaunchedEffect(vid.value, highlightId, startStoryId) {
        loading = true
        stories.value = emptyList()
        // Either request failing yields null, which is then handled the same way as an empty list.
        val loaded: Pair<StoryAuthorInfo, List<StoryDto>>? =
            if (highlightId > 0L) when (val r = repo.highlightStories(highlightId)) {
                is ApiResult.Ok -> r.data.author to r.data.stories
                is ApiResult.Err -> null
            } else when (val r = repo.userStories(vid.value.orEmpty())) {
                is ApiResult.Ok -> r.data.author to r.data.stories
                is ApiResult.Err -> null
            }
        loading = false
        val list = loaded?.second.orEmpty()
        // An author of the queue without active stories is skipped.
        if (list.isEmpty() && highlightId <= 0L && queue.indexOf(vid.value) in 0 until queue.lastIndex) {
            nextAuthor(queue, onBack, vid, progress)
            return@LaunchedEffect
        }
        // A failed load leaves a blank author, which also disables the header's profile click.
        author = loaded?.first ?: StoryAuthorInfo()
        stories.value = list
        // startStoryId only applies to the author the viewer was opened on. If that id is not in
        // the list, indexOfFirst gives -1 and the fallbacks below choose.
        val start = if (vid.value == pelvevexId && startStoryId > 0L) list.indexOfFirst { it.id == startStoryId } else -1
        // A highlight starts at its first story. Otherwise the first unseen story is chosen, or
        // index 0 when every story is seen (-1 coerced to 0).
        index.value = when {
            start >= 0 -> start
            highlightId > 0L -> 0
            else -> list.indexOfFirst { !it.seen }.coerceAtLeast(0)
        }
        progress.value = 0f
    }

    // This is null while loading, after a failed load, or for an empty list.
    val current = stories.value.getOrNull(index.value)
    val isOwn = myVid.isNotBlank() && TokenStorage.normalizeVid(author.pelvevexId) == myVid
    // The like flag is reset from the server value each time another story becomes current; after
    // that it is changed locally.
    val liked = remember(current?.id) { mutableStateOf(current?.liked == true) }
    // Seeds the highlight sheet. The only membership known here is the highlight being viewed, and
    // only when the story reports inHighlight.
    val alreadyIn = remember(current?.id, highlightId) {
        mutableStateOf(if (current?.inHighlight == true && highlightId > 0L) setOf(highlightId) else emptySet())
    }
    // Any of these true cancels the progress effect, which is keyed on holding, and pauses video.
    // The progress value is kept, so playback resumes from the same point.
    val holding = paused.value || highlightMenu.value || pickHighlight.value || confirmDelete ||
        viewersOpen || replyFocused || deleting.value

    // A shown story of someone else is marked viewed once.
    LaunchedEffect(current?.id) {
        val st = current ?: return@LaunchedEffect
        // This is set for own stories too, so the disposable runs its refresh after any story was
        // shown.
        seenSomething.value = true
        if (!isOwn && !st.seen) {
            // Only a successful call marks the local copy as seen. After a failure the story stays
            // unseen and is tried again the next time it becomes current.
            if (repo.markStoryViewed(st.id) is ApiResult.Ok) {
                stories.value = stories.value.map { if (it.id == st.id) it.copy(seen = true) else it }
            }
        }
    }

    // Own story: its viewers feed the bar and the viewers screen.
    LaunchedEffect(current?.id, isOwn, viewersOpen) {
        val st = current ?: return@LaunchedEffect
        if (!isOwn) return@LaunchedEffect
        // The loading flag is raised here and handed, along with the list, to loadStoryViewers.
        viewersLoading.value = true
        loadStoryViewers(repo, st.id, viewers, viewersLoading)
    }

    // Progress of the current story; at the end the next story (or author) follows.
    LaunchedEffect(current?.id, holding) {
        val st = current ?: return@LaunchedEffect
        if (holding) return@LaunchedEffect
        // A 12-second video runs for 12000 ms; photos and videos with no positive duration run for
        // PHOTO_MS.
        val total = if (st.kind == "video" && st.durationSec > 0) st.durationSec * 1000L else PHOTO_MS
        // Each frame adds the elapsed milliseconds divided by the total. With 16 ms frames and
        // 5000 ms, that is about 0.0032 per frame, capped at 1. The loop starts from the current
        // progress, which is how a resumed story continues where it paused.
        var last = withFrameMillis { it }
        while (progress.value < 1f) {
            val now = withFrameMillis { it }
            progress.value = (progress.value + (now - last).toFloat() / total).coerceAtMost(1f)
            last = now
        }
        // After the last story the viewer goes to the next author, or closes at the end of the
        // queue. Otherwise it steps to the next story with an empty bar.
        if (index.value >= stories.value.lastIndex) nextAuthor(queue, onBack, vid, progress)
        else {
            index.value = index.value + 1
            progress.value = 0f
        }
    }

    LaunchedEffect(pickHighlight.value) {
        // Highlights are reloaded each time the picker opens.
        if (pickHighlight.value) loadMyHighlights(ctx, repo, myHighlights)
    }

    // Children of a Box are drawn in order, and later ones receive touches first. The header, bars
    // and overlays therefore take their taps before the full-screen gesture layer under them.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .eatTouches()
    ) {
        // ── Media ──
        if (current != null) {
            // A video pauses with holding, the same flag that stops the progress loop.
            if (current.kind == "video") StoryVideo(current.mediaUrl, current.posterUrl, holding)
            else AsyncImage(current.mediaUrl, null, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
        } else if (loading) {
            CircularProgressIndicator(Modifier.align(Alignment.Center).size(32.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            Text(
                stringResource(R.string.story_none_active),
                color = Color.White, fontSize = 15.sp,
                modifier = Modifier.align(Alignment.Center),
            )
        }

        // ── Gestures: tap steps, hold pauses, horizontal swipe changes author, pull down closes ──
        Box(
            Modifier
                .fillMaxSize()
                .pointerInput(queue, onBack) {
                    detectTapGestures(
                        onPress = { pressAndHold(paused, it) },
                        // A hold is a pause, not a tap: its release resumes the same story.
                        onLongPress = {},
                        onTap = TapNavigationHandler(this, index, progress, queue, vid, stories, onBack),
                    )
                }
                .pointerInput(queue, onBack) {
                    val drag = Ref.FloatRef()
                    detectHorizontalDragGestures(
                        onDragStart = { drag.element = 0f },
                        onDragEnd = DragEndHandler(drag, onBack, queue, vid, progress),
                    ) { _, dx -> drag.element += dx }
                }
                .pointerInput(isOwn, onBack) {
                    // The pointer input is keyed on isOwn, so it restarts once the loaded author
                    // turns out to be the user. On own stories one vertical drag feeds both the
                    // dismiss and the open-viewers detector.
                    if (isOwn) {
                        val dismiss = StoryViewerDismissGesture(onBack)
                        val open = StoryViewerOpenGesture { viewersOpen = true }
                        detectVerticalDragGestures { change, dy -> dismiss(change, dy); open(change, dy) }
                    } else detectStoryViewerDismiss(onBack)
                }
        )

        // ── Header: progress segments, author, menu, close ──
        Column(
            Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 8.dp, vertical = 8.dp)
        ) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                // Each story gets one segment. Example: with 3 stories, index 1 and progress 0.4,
                // the fills are 1, 0.4 and 0.
                stories.value.forEachIndexed { i, _ ->
                    val fill = when {
                        i < index.value -> 1f
                        i == index.value -> progress.value
                        else -> 0f
                    }
                    Box(
                        Modifier.weight(1f).height(2.5.dp).clip(RoundedCornerShape(2.dp))
                            .background(Color.White.copy(alpha = 0.35f))
                    ) {
                        // fillMaxWidth takes a fraction, so the white part covers fill × the
                        // segment width.
                        Box(Modifier.fillMaxWidth(fill).height(2.5.dp).background(Color.White))
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // There is no ripple, and the click is disabled while the author id is blank, that
                // is while loading or after a failed load.
                Row(
                    Modifier.weight(1f).clickable(
                        remember { MutableInteractionSource() }, null,
                        enabled = author.pelvevexId.isNotBlank(),
                    ) { onOpenUser(author.pelvevexId) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    ChatAvatar(author.name, 34.dp, null)
                    Spacer(Modifier.width(10.dp))
                    Text(
                        author.name, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                        maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, fill = false),
                    )
                    // storyAgo returns "" for a missing or unreadable stamp, and then both the
                    // spacer and the label are skipped.
                    val ago = current?.createdAt?.let { storyAgo(ctx, it) }.orEmpty()
                    if (ago.isNotBlank()) {
                        Spacer(Modifier.width(8.dp))
                        Text(ago, color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp, maxLines = 1)
                    }
                }
                if (isOwn && current != null) {
                    Icon(
                        painterResource(R.drawable.ic_more), stringResource(R.string.story_viewer_actions),
                        tint = Color.White,
                        modifier = Modifier.size(36.dp).clickable { highlightMenu.value = true }.padding(7.dp),
                    )
                }
                Icon(
                    painterResource(R.drawable.ic_close), stringResource(R.string.action_close),
                    tint = Color.White,
                    modifier = Modifier.size(36.dp).clickable(onClick = onBack).padding(7.dp),
                )
            }
        }

        // ── Bottom: viewers of an own story, or reply and like ──
        if (current != null) {
            if (isOwn) {
                // The count shows the larger of the server count and the loaded list size, so it
                // is never smaller than the list it opens.
                StoryViewersBar(
                    count = maxOf(current.viewsCount, viewers.value.size),
                    likes = current.likesCount,
                    recent = viewers.value,
                    onOpen = { viewersOpen = true },
                    modifier = Modifier.align(Alignment.BottomCenter),
                )
            } else {
                StoryReplyBar(
                    storyId = current.id,
                    liked = liked,
                    onFocus = { replyFocused = it },
                    onSend = { text -> scope.launch { sendStoryReply(repo, current.id, text, ctx, notice) } },
                    onLike = {
                        if (!liked.value) {
                            // The heart fills before the request is sent. The guard stops a second
                            // request, and there is no unlike path here.
                            liked.value = true
                            scope.launch { likeStory(repo, current.id, liked) }
                        }
                    },
                    modifier = Modifier.align(Alignment.BottomCenter),
                )
            }
        }

        // ── Own-story menu ──
        if (highlightMenu.value && current != null) {
            // A full-screen transparent layer with no ripple closes the menu on any tap outside
            // it. While the menu is open, holding stays true.
            Box(
                Modifier.fillMaxSize()
                    .clickable(remember { MutableInteractionSource() }, null) { highlightMenu.value = false }
            ) {
                Column(
                    Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(top = 62.dp, end = 36.dp),
                    horizontalAlignment = Alignment.End,
                ) {
                    Canvas(Modifier.padding(end = 10.dp).size(20.dp, 10.dp), onDraw = StoryViewerTriangleCanvas)
                    Column(
                        Modifier.width(220.dp).clip(RoundedCornerShape(14.dp))
                            .background(Color.White.copy(alpha = 0.9f))
                    ) {
                        StoryMenuItem(stringResource(R.string.action_save), onClick = SaveStoryAction(current, scope, highlightMenu, saving, ctx, flyFrame, notice))
                        // The menu closes and the picker opens in the same click, so holding stays
                        // true and playback does not resume in between.
                        StoryMenuItem(stringResource(R.string.story_add_to_highlight)) {
                            highlightMenu.value = false
                            pickHighlight.value = true
                        }
                        if (highlightId > 0L) {
                            // The edit entry only exists while the viewer is showing a highlight.
                            StoryMenuItem(stringResource(R.string.highlight_edit), onClick = editHighlightAction(highlightId, onBack, highlightMenu))
                        }
                        StoryMenuItem(stringResource(R.string.action_delete), danger = true) {
                            highlightMenu.value = false
                            // Delete goes through a confirmation dialog rather than acting at
                            // once.
                            confirmDelete = true
                        }
                    }
                }
            }
        }

        if (pickHighlight.value && current != null) {
            // busy is raised before each launch. The helpers receive alreadyIn, busy and the
            // picker flag to update them when the request finishes.
            AddToHighlightSheet(
                highlights = myHighlights.value,
                alreadyIn = alreadyIn.value,
                busy = highlightBusy.value,
                onPick = { h ->
                    highlightBusy.value = true
                    scope.launch {
                        addStoryToHighlight(repo, h, current.id, ctx, alreadyIn, highlightBusy, pickHighlight, notice)
                    }
                },
                onCreate = { title ->
                    highlightBusy.value = true
                    scope.launch {
                        createHighlightFromStory(repo, title, current.id, ctx, alreadyIn, highlightBusy, pickHighlight, notice)
                    }
                },
                onDismiss = { pickHighlight.value = false },
            )
        }

        if (confirmDelete && current != null) {
            // Inside a highlight the action removes the story from that highlight instead of
            // deleting it, and the dialog text is chosen to match.
            val inHighlight = highlightId > 0L
            PelvevexConfirmDialog(
                title = stringResource(if (inHighlight) R.string.highlight_remove_title else R.string.story_delete_title),
                message = stringResource(if (inHighlight) R.string.highlight_remove_message else R.string.story_delete_message),
                confirmText = stringResource(R.string.action_delete),
                danger = true,
                onConfirm = {
                    confirmDelete = false
                    deleting.value = true
                    scope.launch {
                        // The helper receives the list, index and progress so it can change what
                        // is shown after the story goes, and onBack so it can close the viewer.
                        deleteOrRemoveStory(inHighlight, repo, highlightId, current.id, onBack, ctx, stories, deleting, index, progress, notice)
                    }
                },
                onDismiss = { confirmDelete = false },
            )
        }

        // The viewers screen is always composed; whether it shows depends only on visible.
        StoryViewersScreen(
            visible = viewersOpen,
            count = maxOf(current?.viewsCount ?: 0, viewers.value.size),
            viewers = viewers.value,
            loading = viewersLoading.value,
            previewUrl = current?.let { it.posterUrl ?: it.mediaUrl.takeIf { _ -> it.kind != "video" } },
            onRefresh = {
                val id = current?.id ?: 0L
                viewersLoading.value = true
                scope.launch { loadStoryViewers(repo, id, viewers, viewersLoading) }
            },
            onWrite = { v -> onStartChat(v.pelvevexId, v.name) },
            onOpenProfile = { v -> onOpenUser(v.pelvevexId) },
            onBlock = { v -> scope.launch { blockAuthor(repo, v, ctx, notice) } },
            onDismiss = { viewersOpen = false },
        )

        flyFrame.value?.let { SaveFlyAnimation(it) { flyFrame.value = null } }

        // The notice shows below the status bar and clears its state once it hides, so the same
        // message can appear again.
        PelvevexNotice(
            notice.value,
            Modifier.align(Alignment.TopCenter).statusBarsPadding().padding(top = 64.dp),
            onHidden = { notice.value = null },
        )
    }
}

@Composable
private fun StoryMenuItem(text: String, danger: Boolean = false, onClick: () -> Unit) {
    Text(
        text,
        color = if (danger) Color(0xFFE5484D) else Color.Black,
        fontSize = 15.sp,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 13.dp),
    )
}

/** Reply field with a like heart and, once text is typed, a send button. */
@Composable
private fun StoryReplyBar(
    storyId: Long,
    liked: MutableState<Boolean>,
    onFocus: (Boolean) -> Unit,
    onSend: (String) -> Unit,
    onLike: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The draft is keyed on storyId, so unsent text is dropped when another story becomes current.
    var text by remember(storyId) { mutableStateOf("") }
    Row(
        modifier.fillMaxWidth().navigationBarsPadding().imePadding().padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        OutlinedTextField(
            value = text,
            onValueChange = { text = it.take(1000) },
            placeholder = { Text(stringResource(R.string.composer_hint), color = Color.White.copy(alpha = 0.7f)) },
            singleLine = true,
            shape = RoundedCornerShape(24.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White, unfocusedTextColor = Color.White,
                focusedBorderColor = Color.White, unfocusedBorderColor = Color.White.copy(alpha = 0.6f),
                cursorColor = Color.White,
            ),
            modifier = Modifier.weight(1f).onFocusChanged { onFocus(it.isFocused) },
        )
        Spacer(Modifier.width(6.dp))
        Icon(
            painterResource(if (liked.value) R.drawable.ic_heart else R.drawable.ic_heart_outline),
            stringResource(R.string.action_like),
            tint = if (liked.value) Color(0xFFFF3B5C) else Color.White,
            modifier = Modifier.size(44.dp).clickable(onClick = onLike).padding(10.dp),
        )
        if (text.isNotBlank()) {
            Icon(
                painterResource(R.drawable.ic_send), stringResource(R.string.action_send),
                tint = Color.White,
                modifier = Modifier.size(44.dp).clickable {
                    // The trimmed text is sent, and the field is cleared before the callback runs.
                    val t = text.trim()
                    text = ""
                    onSend(t)
                }.padding(10.dp),
            )
        }
    }
}

/** Plays a video story without controls; the poster stands in when no player can be built. */
@Composable
private fun StoryVideo(url: String, posterUrl: String?, paused: Boolean) {
    val ctx = LocalContext.current
    // One player is built per URL. Any exception while building or preparing it yields null
    // instead of a crash.
    val player = remember(url) {
        runCatching {
            ExoPlayer.Builder(ctx).build().apply {
                setMediaItem(MediaItem.fromUri(url))
                prepare()
                playWhenReady = true
            }
        }.getOrNull()
    }
    // Without a player, the poster is shown if there is one, and otherwise nothing is drawn over
    // the black background.
    if (player == null) {
        if (!posterUrl.isNullOrBlank()) AsyncImage(posterUrl, null, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
        return
    }
    DisposableEffect(player) { StoryVideoDisposable(player) }
    // Pausing and resuming only flip playWhenReady, so the same prepared player is reused.
    LaunchedEffect(player, paused) { player.playWhenReady = !paused }
    // update re-assigns the player on every recomposition, so the view always plays the player
    // remembered for the current URL.
    AndroidView(
        factory = { PlayerView(it).apply { useController = false; this.player = player } },
        modifier = Modifier.fillMaxSize(),
        update = { it.player = player },
    )
}
