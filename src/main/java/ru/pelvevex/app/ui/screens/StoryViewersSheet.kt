/*
 * Renders a story's viewer list in two forms: a compact bar over the story and a full-screen list.
 * The bar shows the view count, up to three recent avatars and a like count, and calls onOpen on a
 * tap or an upward swipe. The full screen slides up from the bottom. Above the list it shows a
 * preview image and the count. Below, it shows a spinner, an empty message or a pull-to-refresh
 * list drawn by StoryViewersPullContent. That list receives menuForState; while the state holds a
 * viewer, the screen shows ViewerActionsSheet, and each action clears it before calling the outer
 * callback.
 */
package ru.pelvevex.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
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
import coil.compose.AsyncImage
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.StoryViewerDto
import ru.pelvevex.app.ui.components.PelvevexActionItem
import ru.pelvevex.app.ui.components.PelvevexActionSheet
import ru.pelvevex.app.ui.components.PelvevexPullRefresh
import ru.pelvevex.app.ui.theme.PelvevexTokens

/**
 * Draws the compact viewer summary; count is printed as given, likes only when positive, and only
 * the first three entries of recent are drawn.
 */
@Composable
fun StoryViewersBar(
    count: Int,
    likes: Int,
    recent: List<StoryViewerDto>,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // navigationBarsPadding comes before the gesture and click modifiers, so the touch area sits
    // above the navigation bar; the 16/14dp padding comes after them, so it stays tappable.
    Row(
        modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .pointerInput(Unit) {
                // Compose y grows downward, so a negative dragAmount is upward movement; the check
                // runs on each movement step, not on the gesture total, and any step rising more
                // than 10 px calls onOpen.
                detectVerticalDragGestures { _, dragAmount ->
                    if (dragAmount < -10f) {
                        onOpen()
                    }
                }
            }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onOpen,
            )
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With no recent viewers, a generic eye icon takes the avatars' place before the count.
        if (recent.isEmpty()) {
            Icon(
                painterResource(R.drawable.ic_eye),
                contentDescription = stringResource(R.string.story_viewers),
                tint = Color.White,
                modifier = Modifier.size(20.dp),
            )
            Spacer(Modifier.width(8.dp))
        } else {
            // Overlapping stack of the newest viewers' avatars.
            Row(
                horizontalArrangement = Arrangement.spacedBy((-9).dp),
                verticalAlignment = Alignment.Top,
            ) {
                // With a -9dp spacing, three 26dp avatars span 26*3 - 9*2 = 60dp; later children
                // draw over earlier ones, so each avatar partly covers the one before it, and a
                // list of five still shows three.
                recent.take(3).forEach { viewer ->
                    Box(
                        Modifier
                            .size(26.dp)
                            .clip(CircleShape)
                            .border(1.5.dp, Color.White, CircleShape)
                    ) {
                        // The avatar is the same 26dp as the clipped box, so the circular clip and
                        // white ring frame it exactly.
                        ChatAvatar(viewer.name, 26.dp, viewer.avatarUrl)
                    }
                }
            }
            Spacer(Modifier.width(10.dp))
        }
        // The count is shown even when it is zero.
        Text(
            count.toString(),
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // The heart and number are skipped for zero or negative likes, so the bar ends at the view
        // count.
        if (likes > 0) {
            Spacer(Modifier.width(14.dp))
            Icon(
                painterResource(R.drawable.ic_heart),
                contentDescription = stringResource(R.string.action_like),
                tint = Color(0xFFFF3B5C),
                modifier = Modifier.size(17.dp),
            )
            Spacer(Modifier.width(6.dp))
            Text(
                likes.toString(),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/** Full-screen list of story viewers with a preview of the story at the top. */
@Composable
fun StoryViewersScreen(
    visible: Boolean,
    count: Int,
    viewers: List<StoryViewerDto>,
    loading: Boolean,
    previewUrl: String?,
    onRefresh: () -> Unit,
    onWrite: (StoryViewerDto) -> Unit,
    onOpenProfile: (StoryViewerDto) -> Unit,
    onBlock: (StoryViewerDto) -> Unit,
    onDismiss: () -> Unit,
) {
    // BackHandler is composed only while visible, so system back closes the screen only when it is
    // showing; once hidden, back presses go to the next handler.
    if (visible) BackHandler(onBack = onDismiss)
    // Per-viewer actions sheet (⋮) — Block, Write, profile.
    val menuForState = remember { mutableStateOf<StoryViewerDto?>(null) }
    // menuFor is a delegate over the same state object that StoryViewersPullContent receives, so a
    // value written there is read here.
    var menuFor by menuForState
    // The lambda returns the full height as the offset, so the screen enters from just below the
    // bottom edge and leaves the same way.
    AnimatedVisibility(
        visible = visible,
        enter = slideInVertically() { it },
        exit = slideOutVertically() { it },
    ) {
        Column(
            Modifier
                .fillMaxSize()
                .background(Color.Black)
                .pointerInput(Unit) {
                    // dragY sums the vertical movement of the current gesture and is reset at each
                    // drag start, so earlier drags never count toward a dismiss.
                    var dragY = 0f
                    // Dismissal needs both a total downward drag over 120 px and a current step
                    // over 24 px; with steps 30, 40, 60 the total reaches 130 on the third step
                    // and onDismiss fires, while a slow drag of 10 px steps never does, whatever
                    // its length.
                    detectVerticalDragGestures(
                        onDragStart = { dragY = 0f },
                        onVerticalDrag = { _, amount ->
                            dragY += amount
                            if (amount > 24f && dragY > 120f) {
                                onDismiss()
                            }
                        },
                    )
                }
        ) {
            // Header: close (X) at the right.
            Row(
                Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weighted spacer takes all free width, pushing the close icon to the right
                // edge.
                Spacer(Modifier.weight(1f))
                Icon(
                    painterResource(R.drawable.ic_close),
                    contentDescription = stringResource(R.string.action_close),
                    tint = Color.White,
                    modifier = Modifier
                        .size(24.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = onDismiss,
                        ),
                )
            }

            // Story preview with a small chevron underneath.
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                // The preview and the chevron are centred as one column under the header.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // The fixed 104x184dp frame keeps its size and the surfaceLight background
                    // whether or not an image loads.
                    Box(
                        Modifier
                            .width(104.dp)
                            .height(184.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(PelvevexTokens.surfaceLight)
                    ) {
                        // A null or blank previewUrl skips AsyncImage entirely, leaving the plain
                        // coloured frame.
                        if (!previewUrl.isNullOrBlank()) {
                            AsyncImage(
                                model = previewUrl,
                                contentDescription = null,
                                contentScale = ContentScale.Crop,
                                modifier = Modifier.fillMaxSize(),
                            )
                        }
                    }
                    // Each line starts at a top corner, 1 px down, and ends on the bottom edge at
                    // 42% or 58% of the width; on 22dp that is about 9.2dp and 12.8dp, so the two
                    // strokes point inward without touching.
                    Canvas(Modifier.width(22.dp).height(9.dp)) {
                        val stroke = 1.4.dp.toPx()
                        drawLine(Color.White, Offset(0f, 1f), Offset(size.width * 0.42f, size.height), strokeWidth = stroke)
                        drawLine(Color.White, Offset(size.width, 1f), Offset(size.width * 0.58f, size.height), strokeWidth = stroke)
                    }
                }
            }

            // Views counter anchored under the preview (cyan eye + number, cyan underline,
            // separating rule) sitting above the list.
            Column(Modifier.padding(top = 4.dp)) {
                Row(
                    Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        painterResource(R.drawable.ic_eye),
                        contentDescription = null,
                        tint = PelvevexTokens.cyan,
                        modifier = Modifier.size(18.dp),
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        count.toString(),
                        color = PelvevexTokens.cyan,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // A short cyan bar, indented to line up with the eye icon, underlines the counter.
                Box(Modifier.padding(start = 20.dp).width(58.dp).height(2.dp).background(PelvevexTokens.cyan))
                // A full-width hairline at 12% white alpha separates the counter from the list.
                Box(Modifier.fillMaxWidth().height(1.dp).background(Color.White.copy(alpha = 0.12f)))
            }
            // Section label.
            Text(
                stringResource(R.string.story_viewers_title),
                modifier = Modifier.padding(start = 20.dp, top = 16.dp, bottom = 8.dp),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )

            // Branch order matters: the spinner appears only while loading with nothing to show.
            // Once viewers exist, a reload keeps them visible and shows refreshing inside
            // PelvevexPullRefresh. The empty message appears only when not loading and the list is
            // empty, and that state has no pull gesture.
            when {
                loading && viewers.isEmpty() -> Box(
                    Modifier.fillMaxWidth().padding(vertical = 40.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(26.dp),
                        color = PelvevexTokens.cyan,
                        strokeWidth = 2.dp,
                    )
                }
                viewers.isEmpty() -> Box(
                    Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 40.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        stringResource(R.string.story_viewers_empty),
                        color = PelvevexTokens.textSecondary,
                        fontSize = 14.sp,
                    )
                }
                else -> PelvevexPullRefresh(
                    refreshing = loading,
                    onRefresh = onRefresh,
                ) {
                    // The state object itself is passed, not its value, so the list content can
                    // set the viewer whose menu should open.
                    StoryViewersPullContent(viewers, onWrite, onOpenProfile, menuForState)
                }
            }
        }
    }

    // The sheet is a sibling of the animated screen, not inside it. Each action clears menuFor
    // before calling out, so the sheet leaves composition on the next recomposition whatever the
    // callback does.
    menuFor?.let { viewer ->
        ViewerActionsSheet(
            viewer = viewer,
            onWrite = {
                menuFor = null
                onWrite(viewer)
            },
            onOpenProfile = {
                menuFor = null
                onOpenProfile(viewer)
            },
            onBlock = {
                menuFor = null
                onBlock(viewer)
            },
            onDismiss = { menuFor = null },
        )
    }
}

/** Actions for a single viewer: block, write, open profile. */
@Composable
private fun ViewerActionsSheet(
    viewer: StoryViewerDto,
    onWrite: () -> Unit,
    onOpenProfile: () -> Unit,
    onBlock: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The @pelvevexId handle is preferred as the title; a blank one falls back to the display name.
    PelvevexActionSheet(
        title = if (viewer.pelvevexId.isNotBlank()) "@${viewer.pelvevexId}" else viewer.name,
        onDismiss = onDismiss,
    ) {
        // Items appear in call order, Block first and styled as destructive; each onClick is a
        // wrapper from StoryViewersScreen that has already cleared the open menu.
        PelvevexActionItem(stringResource(R.string.action_block), destructive = true, onClick = onBlock)
        PelvevexActionItem(stringResource(R.string.action_write), onClick = onWrite)
        PelvevexActionItem(stringResource(R.string.profile_open), onClick = onOpenProfile)
    }
}

/**
 * Tapping the row body opens the profile. The more and send icons have their own clickable
 * modifiers; being the inner targets, they take their taps, so those taps call onMenu or onWrite
 * instead of onOpenProfile.
 */
@Composable
internal fun ViewerRow(
    viewer: StoryViewerDto,
    onWrite: () -> Unit,
    onMenu: () -> Unit,
    onOpenProfile: () -> Unit,
) {
    // The context is read once here because storyAgo needs it to build the relative-time text.
    val context = LocalContext.current
    // Avatar + name (+ red heart if liked) over a secondary line (@pelvevex_id · time ago),
    // ⋮ to open the actions sheet, and a send arrow to write to the viewer directly.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onOpenProfile,
            )
            .padding(horizontal = 20.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 46dp avatar is built from the name and avatarUrl, the same helper the bar uses.
        ChatAvatar(viewer.name, 46.dp, viewer.avatarUrl)
        Spacer(Modifier.width(12.dp))
        // The weighted column takes the width left after the avatar and icons, so the icons stay
        // pinned at the end.
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight with fill = false lets a long name shrink and ellipsize while keeping the
                // heart beside it, and a short name does not stretch to push the heart away.
                Text(
                    viewer.name,
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
                // The heart appears only for viewers whose liked flag is set.
                if (viewer.liked) {
                    Spacer(Modifier.width(6.dp))
                    Icon(
                        painterResource(R.drawable.ic_heart),
                        contentDescription = stringResource(R.string.action_like),
                        tint = Color(0xFFFF3B5C),
                        modifier = Modifier.size(14.dp),
                    )
                }
            }
            // A null viewedAt becomes an empty string, which the filter below then drops.
            val time = viewer.viewedAt?.let { storyAgo(context, it) }.orEmpty()
            // Blank parts are dropped before joining: id user1 with time 5m gives "@user1 · 5m", a
            // blank id gives just "5m", and if both are missing the list is empty.
            val parts = listOfNotNull(
                viewer.pelvevexId.takeIf { it.isNotBlank() }?.let { "@$it" },
                time.takeIf { it.isNotBlank() },
            )
            // With nothing to show, the secondary line is left out, and the name row is vertically
            // centred by itself.
            if (parts.isNotEmpty()) {
                Text(
                    parts.joinToString(" · "),
                    color = PelvevexTokens.textSecondary,
                    fontSize = 13.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The more icon only requests the menu through onMenu; what opens is up to the caller.
        Icon(
            painterResource(R.drawable.ic_more),
            contentDescription = stringResource(R.string.story_viewer_actions),
            tint = Color.White,
            modifier = Modifier
                .size(20.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onMenu,
                ),
        )
        // The fixed gap keeps the more and send targets apart, since neither has a ripple or extra
        // touch padding.
        Spacer(Modifier.width(18.dp))
        // Send → write to this viewer.
        Icon(
            painterResource(R.drawable.ic_send_outline),
            contentDescription = stringResource(R.string.action_write),
            tint = Color.White,
            modifier = Modifier
                .size(22.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onWrite,
                ),
        )
    }
}
