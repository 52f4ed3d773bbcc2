package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

// Opaque #14161C plate behind the story cover so the avatar sits as a solid
// dark disc, not a transparent pip.
val StoryCircleBg = Color(0xFF14161C)

/**
 * Avatar with a ring reflecting the contact's story state: segmented coloured
 * arcs = unseen stories; muted = all seen; none = no active stories → plain
 * avatar, no ring.
 *
 * Falls back to [ChatAvatar] when there is no story cover.
 */
@Composable
fun StoryAvatar(
    name: String,
    avatarUrl: String?,
    size: Dp,
    storiesCount: Int,
    unseenCount: Int,
    modifier: Modifier = Modifier,
    /** Optional story-cover thumbnail; when present it replaces the letter [ChatAvatar].
     *  Falls back to [avatarUrl] / initials when null. */
    coverUrl: String? = null,
    /** Click handler; the avatar is clickable only when set. */
    onClick: (() -> Unit)? = null,
) {
    val unseen = LocalPelvevexColors.current.brandGradient
    val seen = seenBrush(LocalPelvevexColors.current.textMuted)
    val stroke = 2.5.dp
    val gap = 3.dp
    // A storiesCount of zero or less draws no ring and keeps the box at the avatar size.
    val hasRing = storiesCount > 0
    // A 48dp avatar gives 48 + (3 + 2.5) * 2 = 59dp. The avatar stays centred with a 3dp clearance
    // inside the ring.
    val ringSize = if (hasRing) size + (gap + stroke) * 2 else size

    Box(
        modifier = modifier
            .size(ringSize)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        if (hasRing) {
            Canvas(modifier = Modifier.size(ringSize)) {
                val sw = stroke.toPx()
                // The stroke is centred on the arc path, so insetting by half its width keeps it
                // inside the canvas.
                val inset = sw / 2f
                val arcSize = Size(this.size.width - sw, this.size.height - sw)
                val topLeft = Offset(inset, inset)
                if (storiesCount == 1) {
                    // A single story draws a full closed ring in its state colour.
                    drawArc(
                        brush = if (unseenCount == 0) seen else unseen,
                        startAngle = -90f,
                        sweepAngle = 360f,
                        useCenter = false,
                        topLeft = topLeft,
                        size = arcSize,
                        style = Stroke(width = sw, cap = StrokeCap.Round),
                    )
                } else {
                    // Each segment spans segDeg minus gapDeg. With 5 stories that is 72° - 6° =
                    // 66°, and with 20 stories it is 18° - 3° = 15°. Round caps extend each arc
                    // past its sweep, so the visible gap is narrower than gapDeg.
                    val gapDeg = if (storiesCount > 12) 3f else 6f
                    val segDeg = 360f / storiesCount
                    val sweep = segDeg - gapDeg
                    for (i in 0 until storiesCount) {
                        // The last unseenCount segments are drawn in colour.
                        val isUnseen = i >= storiesCount - unseenCount
                        // Shifting by half a gap centres the gaps, so the first segment starts
                        // just clockwise of 12 o'clock.
                        val start = -90f + i * segDeg + gapDeg / 2f
                        drawArc(
                            brush = if (isUnseen) unseen else seen,
                            startAngle = start,
                            sweepAngle = sweep,
                            useCenter = false,
                            topLeft = topLeft,
                            size = arcSize,
                            style = Stroke(width = sw, cap = StrokeCap.Round),
                        )
                    }
                }
            }
        }
        if (coverUrl != null) {
            // Story-cover thumbnail fills the circle on the opaque plate.
            // Decoded at the on-screen size (px) rather than the full original.
            val tabPx = with(LocalDensity.current) { size.roundToPx() }
            val coverReq = ImageRequest.Builder(LocalContext.current)
                .data(coverUrl)
                .size(tabPx)
                .crossfade(true)
                .build()
            AsyncImage(
                model = coverReq,
                contentDescription = stringResource(R.string.story_title_named, name),
                modifier = Modifier
                    .size(size)
                    .clip(CircleShape)
                    .background(StoryCircleBg),
                contentScale = ContentScale.Crop,
            )
        } else {
            // A blank name shows "?".
            ChatAvatar(name.ifBlank { "?" }, size, avatarUrl)
        }
    }
}

// A uniform ring (all segments same state) needs a Brush, not a flat Color.
private fun seenBrush(c: Color) = Brush.linearGradient(listOf(c, c))
