/*
 * Draws the on-screen controls of a story editor: a top bar with close, per-kind object counters,
 * a canvas-mode toggle and save, plus a publish pill, a collapse bar, a text tool rail, a trash
 * target and vertical zoom controls. The top bar, trash and zoom composables read a shared
 * StoryCanvasState (videoCount, photoCount, canvasMode, overTrash, sceneScale). Only the zoom
 * controls write back to it, by setting sceneScale directly. The other actions are passed out
 * through callbacks, so these composables keep no state beyond remembered interaction sources and
 * the trash size animation.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors
import ru.pelvevex.app.ui.theme.cyan

/**
 * Shows an icon and a "used/limit" label with one shared tint. The tint switches to the warm color
 * once used reaches or passes limit. For example, 8/8 photos or 2/1 video turn warm, while 7/8
 * stays translucent white.
 */
@Composable
private fun ObjectCounter(
    icon: Int,
    used: Int,
    limit: Int,
    description: String,
) {
    val warm = Color(0xFFFF4D6D)
    val normal = Color.White.copy(alpha = 0.85f)
    val tint = if (used >= limit) warm else normal
    Row(
        modifier = Modifier.padding(end = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Icon(
            painter = painterResource(icon),
            contentDescription = description,
            modifier = Modifier.size(16.dp),
            tint = tint,
        )
        Spacer(Modifier.width(4.dp))
        Text("$used/$limit", color = tint, fontSize = 12.sp, fontWeight = FontWeight.Medium)
    }
}
@Composable
fun PublishPill(
    publishing: Boolean,
    closeFriends: Boolean,
    enabled: Boolean,
    preparing: Boolean = false,
    onClick: () -> Unit,
) {
    // Background priority is disabled, then close friends, then the brand gradient. A disabled
    // pill therefore never shows the close-friends color, even when closeFriends is true.
    val bg = when {
        !enabled -> Modifier.background(Color.White.copy(alpha = 0.14f))
        closeFriends -> Modifier.background(Color(0xFF22C55E))
        else -> Modifier.background(LocalPelvevexColors.current.brandGradient)
    }
    val interaction = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .height(48.dp)
            .clip(RoundedCornerShape(24.dp))
            .then(bg)
            .clickable(interactionSource = interaction, indication = null, onClick = { if (enabled) onClick() })
            .padding(horizontal = 22.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // The spinner depends only on publishing, so it appears before the label even when enabled
        // is false.
        if (publishing) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), color = LocalPelvevexColors.current.onBrand, strokeWidth = 2.dp)
            Spacer(Modifier.width(10.dp))
        }
        // Label priority runs from publishing-with-preparing, to publishing, to the disabled hint,
        // to close friends, to the default. So publishing = true with enabled = false shows the
        // publishing text, not the add-photos hint.
        val label = when {
            publishing && preparing -> R.string.story_preparing
            publishing -> R.string.story_publishing
            !enabled -> R.string.qstory_add_photos_hint
            closeFriends -> R.string.story_publish_close
            else -> R.string.story_publish
        }
        Text(
            stringResource(label),
            color = if (enabled) LocalPelvevexColors.current.onBrand else LocalPelvevexColors.current.onBrand.copy(alpha = 0.5f),
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

// Toolbar icon button. The icon gets a black translucent copy offset
// down-right (drop shadow) so it reads on any photo. Active state tints cyan.
@Composable
fun QStoryIcon(icon: Int, description: String, active: Boolean = false, onClick: () -> Unit) {
    val interaction = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .size(48.dp)
            .clip(CircleShape)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The shadow copy is drawn first so it sits beneath the real icon. It has no content
        // description, so accessibility services announce only the second icon.
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(24.dp).graphicsLayer {
                // The 1dp offset is converted to pixels inside graphicsLayer. This shifts only the
                // drawing, so the shadow does not change the button's layout size.
                translationX = 1.dp.toPx()
                translationY = 1.dp.toPx()
            },
            tint = Color.Black.copy(alpha = 0.4f),
        )
        Icon(
            painter = painterResource(icon),
            contentDescription = description,
            modifier = Modifier.size(24.dp),
            tint = if (active) cyan else Color.White,
        )
    }
}

/**
 * Places a single collapse button below the status bar inset at the start of a full-width row.
 * Tapping it calls onMinimize.
 */
@Composable
fun QStoryPublishBar(onMinimize: () -> Unit, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        QStoryIcon(R.drawable.ic_arrow_down, stringResource(R.string.action_collapse), onClick = onMinimize)
    }
}

// Vertical tool rail holding the text tool button.
@Composable
fun QStoryToolColumn(onText: () -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.padding(end = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.30f))
                .clickable(onClick = onText),
            contentAlignment = Alignment.Center,
        ) {
            Text(stringResource(R.string.tool_text_short), color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Lays out close, the two counters, a flexible gap, then the canvas toggle and save. The counter
 * values and the toggle's active state come from state, and every action goes to the caller's
 * callbacks.
 */
@Composable
fun QStoryTopBar(
    state: StoryCanvasState,
    onClose: () -> Unit,
    onToggleCanvasMode: () -> Unit,
    onSave: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        QStoryIcon(R.drawable.ic_close, stringResource(R.string.action_close), onClick = onClose)
        Spacer(Modifier.width(2.dp))
        // One counter per object kind: at most 1 video and 8 photos.
        ObjectCounter(R.drawable.ic_videocam, state.videoCount, 1, stringResource(R.string.qstory_video_on_canvas))
        ObjectCounter(R.drawable.ic_image, state.photoCount, 8, stringResource(R.string.qstory_photo_on_canvas))
        // The weighted spacer takes all leftover width, pushing the canvas and save icons to the
        // trailing edge.
        Spacer(Modifier.weight(1f))
        QStoryIcon(
            icon = R.drawable.ic_canvas_frame,
            description = stringResource(R.string.qstory_open_canvas),
            active = state.canvasMode,
            onClick = onToggleCanvasMode,
        )
        QStoryIcon(R.drawable.ic_download, stringResource(R.string.action_save), onClick = onSave)
    }
}

@Composable
fun QStoryTrash(state: StoryCanvasState, modifier: Modifier = Modifier) {
    // The trash grows over 180ms while an element is dragged over it.
    val trashSize by animateFloatAsState(
        targetValue = if (state.overTrash) 68f else 56f,
        animationSpec = tween(durationMillis = 180),
        label = "trash",
    )
    // Only the size is animated, while the background color switches at once when overTrash
    // changes. The padding comes before size, so the 48dp bottom gap lies outside the circle and
    // does not shrink it.
    Box(
        modifier = modifier
            .padding(bottom = 48.dp)
            .size(trashSize.dp)
            .clip(CircleShape)
            .background(if (state.overTrash) Color(0xFFFF4D6D) else Color.Black.copy(alpha = 0.45f)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(painter = painterResource(R.drawable.ic_delete), contentDescription = stringResource(R.string.action_delete), modifier = Modifier.size(22.dp), tint = Color.White)
    }
}
/**
 * Both buttons step sceneScale by 0.06 and clamp it to 0.34..1.0. For example, plus at 0.97 gives
 * 1.03, clamped to 1.0, and minus at 0.38 gives 0.32, clamped to 0.34.
 */
@Composable
fun QStoryZoomControls(state: StoryCanvasState, modifier: Modifier = Modifier) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        ZoomButton(R.drawable.ic_plus, stringResource(R.string.qstory_zoom_in), { state.sceneScale = (state.sceneScale + 0.06f).coerceAtMost(1.0f) })
        Spacer(Modifier.height(10.dp))
        // The slider already maps drags into 0.34..1.0, and this clamp applies the same bounds
        // again before writing the scale.
        ZoomSlider(value = state.sceneScale, onValue = { state.sceneScale = it.coerceIn(0.34f, 1.0f) })
        Spacer(Modifier.height(10.dp))
        ZoomButton(R.drawable.ic_minus, stringResource(R.string.qstory_zoom_out), { state.sceneScale = (state.sceneScale - 0.06f).coerceAtLeast(0.34f) })
    }
}

@Composable
private fun ZoomButton(icon: Int, description: String, onClick: () -> Unit) {
    val interaction = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .size(38.dp)
            .clip(CircleShape)
            .background(Color.Black.copy(alpha = 0.40f))
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(painter = painterResource(icon), contentDescription = description, modifier = Modifier.size(18.dp), tint = Color.White)
    }
}

/**
 * Maps a vertical drag on a 150dp track to a value in 0.34..1.0 and draws a thumb at the current
 * value. It holds no value of its own: the thumb only moves when the caller feeds the new value
 * back in.
 */
@Composable
private fun ZoomSlider(value: Float, onValue: (Float) -> Unit) {
    val range = 0.34f..1.0f
    val trackHeight = 150.dp
    Box(
        modifier = Modifier
            .width(34.dp)
            .height(trackHeight)
            .pointerInput(Unit) {
                // Only drags are handled, so a tap without movement leaves the value unchanged. As
                // a worked example, a touch halfway down gives dragFraction 0.5 and a value of
                // 0.34 + 0.5 × 0.66 = 0.67. Positions above or below the track are clamped to the
                // ends.
                detectDragGestures(onDrag = { change, _ ->
                    change.consume()
                    // Top of the track is the largest scale, bottom the smallest.
                    val dragFraction = 1f - (change.position.y / size.height).coerceIn(0f, 1f)
                    onValue(range.start + dragFraction * (range.endInclusive - range.start))
                })
            },
        contentAlignment = Alignment.Center,
    ) {
        // A thin 3dp line centered in the 34dp box draws the track behind the thumb.
        Box(modifier = Modifier.width(3.dp).height(trackHeight).clip(RoundedCornerShape(2.dp)).background(Color.White.copy(alpha = 0.28f)))
        // The fraction inverts the drag mapping, so value 1.0 gives 1 and value 0.34 gives 0.
        // Values outside the range pin the thumb to an end.
        val fraction = ((value - range.start) / (range.endInclusive - range.start)).coerceIn(0f, 1f)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(trackHeight),
            contentAlignment = Alignment.TopCenter,
        ) {
            Box(
                modifier = Modifier
                    .offset(y = trackHeight * (1f - fraction) - 6.dp)
                    .size(13.dp)
                    .clip(CircleShape)
                    .background(Color.White),
            )
        }
    }
}
