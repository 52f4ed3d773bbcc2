package ru.pelvevex.app.ui.qstory

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.PelvevexTokens
import kotlin.math.ceil

private const val FRAME_PX = 160            // low-res thumbs — cheap to decode

private val BAR_H = 64.dp                   // frame strip + trim border
private val HANDLE_W = 14.dp                // visible trim-handle width
private val HANDLE_TOUCH = 40.dp            // generous touch target for grabbing a handle

// One filmstrip cell is the width of a square frame tile. Cells have a fixed width
// inside a scrolling LazyRow, so longer videos overflow the track and the strip pans.
internal val CELL_W = 44.dp

/**
 * Horizontal trim control: a scrolling filmstrip of video frames (60 s of video
 * spans the track width) with draggable start/end handles and a segment drag
 * between them, plus the trimmed length and a done button.
 */
@Composable
fun StoryTrimBar(
    video: StoryMediaObject,
    onDone: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val density = LocalDensity.current

    LaunchedEffect(video.uri, video.durationMs) {
        // Only fills in a trim when the duration is known and no valid range exists. Keying on
        // durationMs reruns this once the duration arrives, and an existing user trim is kept.
        if (video.durationMs > 0L && video.trimEndMs <= video.trimStartMs) {
            video.initTrim(video.durationMs)
        }
    }

    // Retriever keyed to the video; released when the video changes or the bar leaves composition.
    val retriever = remember(video.uri) { MediaMetadataRetriever() }
    val ready = remember(video.uri) { mutableStateOf(false) }
    // Decoded frames by cell index.
    val cache = remember(video.uri) { mutableStateMapOf<Int, Bitmap>() }
    val grabLock = remember(video.uri) { Mutex() }

    // The ready flag is cleared first so cells of a new video do not show as loaded while its
    // frames are still loading.
    LaunchedEffect(video.uri) {
        ready.value = false
        try {
            // Retriever work blocks, so it runs on the IO dispatcher. If it throws, ready stays
            // false.
            withContext(Dispatchers.IO) { loadFrames(retriever, context, video) }
            ready.value = true
        } catch (e: Exception) {
            // frames stay unavailable
        }
    }
    // Released on the same key that recreates the retriever, so each retriever is released once,
    // when its video is replaced or the bar leaves composition.
    DisposableEffect(video.uri) { onDispose { retriever.release() } }

    // Clamped to at least 1 ms so an unknown or zero duration still yields one cell and a nonzero
    // end position.
    val total = video.durationMs.coerceAtLeast(1L)
    val listState = rememberLazyListState()

    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(BAR_H)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Trimmed length.
        Text(
            text = fmtDuration(video.trimmedMs),
            modifier = Modifier.width(44.dp),
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )

        BoxWithConstraints(
            modifier = Modifier.weight(1f).fillMaxHeight().padding(vertical = 8.dp)
        ) {
            with(density) {
                val trackPx = maxWidth.toPx()
                val cellPx = CELL_W.toPx()
                // 60 s of video spans the track width. For example, a 300 px track gives 0.005 px
                // per ms, so a 10 s trim is 50 px wide.
                val pxPerMs = trackPx / 60000f
                // Cell count is rounded up so the last partial cell is still drawn. For example,
                // 90 s on a 300 px track is 450 px; with 88 px cells that is 5.11, so 6 cells.
                val n = ceil(total * pxPerMs / cellPx).toInt().coerceAtLeast(1)
                // Current scroll position of the strip in pixels.
                val scrollPx = listState.firstVisibleItemIndex * cellPx +
                    listState.firstVisibleItemScrollOffset

                // Filmstrip background, clipped to rounded corners.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.White.copy(alpha = 0.08f))
                ) {
                    LazyRow(
                        state = listState,
                        modifier = Modifier.fillMaxSize()
                    ) {
                        StoryTrimBarItems(n, cache, ready, cellPx, pxPerMs, total, grabLock, retriever)(this)
                    }
                }

                // Track position of a time, relative to the scrolled strip.
                fun screenX(ms: Long) = ms * pxPerMs - scrollPx

                // The handles below use the unclamped position instead, so they can scroll out of
                // view.
                val startX = screenX(video.trimStartMs).coerceIn(0f, trackPx)
                // A trim end of 0 means no end is set, so the clip end is used. Both positions are
                // clamped to the track so the dimming boxes never extend past it.
                val endX = screenX(if (video.trimEndMs > 0L) video.trimEndMs else total).coerceIn(0f, trackPx)

                // Dim the parts outside the trim.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(startX.toDp())
                        .background(Color.Black.copy(alpha = 0.55f))
                )
                // Dims from the end boundary to the right edge of the track; the width is floored
                // at 0 for when the end sits at the track edge.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .offset(x = endX.toDp())
                        .width((trackPx - endX).coerceAtLeast(0f).toDp())
                        .background(Color.Black.copy(alpha = 0.55f))
                )
                // Cyan frame around the trimmed range.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .offset(x = startX.toDp())
                        .width((endX - startX).coerceAtLeast(0f).toDp())
                        .border(2.dp, PelvevexTokens.cyan, RoundedCornerShape(8.dp))
                )
                // Segment drag is underneath the handles.
                val segLeft = startX + HANDLE_TOUCH.toPx() / 2f
                // Each side gives up half a touch width so the segment area does not overlap the
                // handles' touch zones.
                val segRight = endX - HANDLE_TOUCH.toPx() / 2f
                // When the trim is narrower than one touch width there is no segment area, and
                // only the handles can be dragged.
                if (segRight > segLeft) {
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .offset(x = segLeft.toDp())
                            .width((segRight - segLeft).toDp())
                            .pointerInput(video, pxPerMs, total) {
                                trackTrimBar(
                                    video, pxPerMs, total, listState, cellPx, trackPx
                                )
                            }
                    )
                }

                // Left handle — top layer, grab to move the start.
                TrimHandle(
                    xPx = screenX(video.trimStartMs),
                    isStart = true,
                    trackPx = trackPx,
                    onDrag = { dPx ->
                        TrimStartDragHandler(video, pxPerMs)(dPx)
                    }
                )
                // Right handle — at the trim end, or the clip end when no end is set.
                TrimHandle(
                    xPx = screenX(if (video.trimEndMs > 0L) video.trimEndMs else total),
                    isStart = false,
                    trackPx = trackPx,
                    onDrag = { dPx ->
                        TrimEndDragHandler(video, total, pxPerMs)(dPx)
                    }
                )
            }
        }

        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(PelvevexTokens.brandGradient)
                .clickable(onClick = onDone),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_check),
                contentDescription = stringResource(R.string.action_done),
                modifier = Modifier.size(22.dp),
                tint = Color.White
            )
        }
    }
}

/**
 * Trim handle at [xPx] on the track; horizontal drags are reported to [onDrag] in pixels.
 */
@Composable
private fun TrimHandle(
    xPx: Float,
    isStart: Boolean,
    trackPx: Float,
    onDrag: (dxPx: Float) -> Unit
) {
    val density = LocalDensity.current
    // A handle is hidden only once it lies a full touch width beyond either edge of the track, so
    // a partly visible handle stays grabbable.
    val touchPx = with(density) { HANDLE_TOUCH.toPx() }
    // The gesture outlives recompositions, so it calls the latest onDrag, with the current video,
    // clip length and scale.
    val currentOnDrag by rememberUpdatedState(onDrag)

    // Hide a handle that has scrolled fully out of the viewport.
    if (xPx < -touchPx || xPx > trackPx + touchPx) return

    // The touch area lies inside the trim: right of the start boundary, left of the end boundary.
    val xDp = with(density) { (xPx - (if (isStart) 0f else touchPx)).toDp() }
    // The visible bar is aligned to the boundary side of the touch box: the left edge for the
    // start handle and the right edge for the end handle.
    Box(
        modifier = Modifier
            .offset(x = xDp)
            .width(HANDLE_TOUCH)
            .fillMaxHeight()
            .pointerInput(isStart) { awaitPointerEventScope { trimHandleDrag { currentOnDrag(it) } } },
        contentAlignment = if (isStart) Alignment.CenterStart else Alignment.CenterEnd
    ) {
        Box(
            modifier = Modifier
                .width(HANDLE_W)
                .fillMaxHeight()
                .clip(RoundedCornerShape(6.dp))
                .background(PelvevexTokens.cyan),
            contentAlignment = Alignment.Center
        ) {
            // small center grip notch
            Box(modifier = Modifier.width(2.dp).height(18.dp).background(Color.Black.copy(alpha = 0.45f)))
        }
    }
}

/** Opens [video] in [r] and reads its duration when it is not known yet. */
private fun loadFrames(r: MediaMetadataRetriever, ctx: android.content.Context, video: StoryMediaObject) {
    r.setDataSource(ctx, video.uri)
    if (video.durationMs <= 0L) r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()?.let { video.initTrim(it) }
}

private fun fmtDuration(ms: Long): String {
    // Negative input shows as 0:00. Minutes do not roll over into hours, so 75000 ms shows as
    // "1:15" and 3725000 ms as "62:05".
    val s = (ms / 1000).toInt().coerceAtLeast(0)
    return "%d:%02d".format(s / 60, s % 60)
}

// Grabs the nearest sync frame at [atUs], scaled down where the platform supports it; null on failure.
internal fun grabFrame(r: MediaMetadataRetriever, atUs: Long): Bitmap? {
    var bitmap: Bitmap? = null
    try {
        bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // OPTION_CLOSEST_SYNC returns the nearest key frame, which is cheaper than an exact
            // frame, so a thumbnail can come from a nearby time. On P and later the frame is
            // scaled to fit within FRAME_PX square.
            r.getScaledFrameAtTime(atUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, FRAME_PX, FRAME_PX)
        } else {
            // Before P the frame comes back at full video resolution.
            r.getFrameAtTime(atUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        }
    } catch (e: Exception) {
        // no frame for this position
    }
    // Stays null when the retriever throws or has no frame at that time.
    return bitmap
}
