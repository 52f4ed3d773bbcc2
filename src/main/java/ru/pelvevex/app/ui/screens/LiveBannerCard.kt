/*
 * LiveBannerCard draws a dismissible banner row: avatar or initial, a one-line title, a two-line
 * subtitle and a close icon. Drag offsets dx and dy are remembered state; the offset and alpha
 * modifiers read them every frame, and the drag detector writes them, then checks the dismiss
 * thresholds and resets them when the gesture ends. Tapping the row calls onOpen, and tapping the
 * icon calls onDismiss. Callers only supply text, an avatar URL and the two callbacks.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Общая карточка живых баннеров (EventBanner, InAppBanner): аватар, заголовок, строка текста и
 * крестик. Tap opens; the cross, a swipe up or a sideways swipe past 96dp dismisses. A shorter
 * drag springs back.
 */
@Composable
internal fun LiveBannerCard(
    avatarUrl: String?,
    avatarFallback: String,
    title: String,
    subtitle: String,
    onOpen: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = LocalPelvevexColors.current
    val shape = RoundedCornerShape(16.dp)
    // The threshold in pixels depends on screen density: at density 2.0 it is 192px, so a sideways
    // drag past 192px or an upward drag past 64px (a third) dismisses.
    val limitPx = with(LocalDensity.current) { 96.dp.toPx() }
    // Pixel offsets of the current drag; they are remembered so they survive recomposition, and
    // they go back to 0 after every gesture.
    var dx by remember { mutableFloatStateOf(0f) }
    var dy by remember { mutableFloatStateOf(0f) }
    // Modifier order matters: the offset comes before shadow, clip and background so the whole
    // card moves, and the last padding sits inside the clickable area. For alpha, at dx equal to
    // limitPx it is 1 - 0.5 = 0.5, and it reaches the 0.3 floor at 1.4 times limitPx.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 10.dp, vertical = 6.dp)
            .offset { IntOffset(dx.roundToInt(), dy.roundToInt()) }
            // Fades out as it is dragged towards the dismiss distance.
            .graphicsLayer { alpha = (1f - abs(dx) / (limitPx * 2)).coerceIn(0.3f, 1f) }
            .pointerInput(onDismiss) {
                // Keyed on onDismiss, so a new callback restarts the detector. On release the
                // thresholds are checked once, for example dx = -200 with limitPx 192 dismisses,
                // and dy = -50 does not because it must be below -64; the offsets are reset in
                // both cases.
                detectDragGestures(
                    onDragEnd = {
                        if (abs(dx) > limitPx || dy < -limitPx / 3) onDismiss()
                        dx = 0f; dy = 0f
                    },
                    onDragCancel = { dx = 0f; dy = 0f },
                ) { change, drag ->
                    change.consume()
                    // Horizontal movement is not clamped, so the card follows a drag either way.
                    dx += drag.x
                    // Only upward movement counts; the banner does not follow a drag down.
                    dy = (dy + drag.y).coerceAtMost(0f)
                }
            }
            .shadow(6.dp, shape)
            .clip(shape)
            .background(MaterialTheme.colorScheme.surface)
            .border(1.dp, cs.brandGradient, shape)
            .clickable(onClick = onOpen)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The circle background shows whenever there is no image to draw over it, and it is the
        // backdrop for the initial.
        Box(Modifier.size(38.dp).clip(CircleShape).background(cs.surfaceLight), contentAlignment = Alignment.Center) {
            if (!avatarUrl.isNullOrBlank()) {
                // The image is clipped to the same 38dp circle as its box.
                RemoteImage(avatarUrl, Modifier.size(38.dp).clip(CircleShape), targetPx = 120, showLoader = false)
            } else {
                // First letter of the name, "?" for a blank name.
                Text(avatarFallback.trim().take(1).uppercase().ifEmpty { "?" }, color = cs.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        Spacer(Modifier.width(10.dp))
        // The weight gives the text column the width left over, so long titles ellipsize instead
        // of pushing the close icon off the row.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Center) {
            Text(title, color = cs.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(subtitle, color = cs.textSecondary, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.width(8.dp))
        // The icon has its own clickable inside the row's clickable, so tapping it dismisses
        // rather than opens.
        Icon(
            painterResource(R.drawable.ic_close), contentDescription = stringResource(R.string.action_close),
            modifier = Modifier.size(20.dp).clip(CircleShape).clickable(onClick = onDismiss), tint = cs.textSecondary,
        )
    }
}
