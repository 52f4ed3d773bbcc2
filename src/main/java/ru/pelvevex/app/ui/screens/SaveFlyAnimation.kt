/*
 * Shows a bitmap preview 150 dp wide at the box centre, then over 460 ms moves its centre to a
 * point set by right and top dp insets while shrinking and fading it, then calls onDone. One
 * progress value drives scale, alpha and translation together.
 */
package ru.pelvevex.app.ui.screens

import android.graphics.Bitmap
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

// Превью кадра улетает из центра к точке у правого верхнего края, уменьшаясь и исчезая.
@Composable
fun SaveFlyAnimation(frame: Bitmap, targetRightDp: Int = 84, targetTopDp: Int = 60, onDone: () -> Unit) {
    val density = LocalDensity.current
    // Keyed on frame, so a new bitmap gets a fresh Animatable starting at 0.
    val progress = remember(frame) { Animatable(0f) }
    // onDone runs only after animateTo completes, not if the effect is cancelled first.
    LaunchedEffect(frame) {
        progress.animateTo(1f, tween(460, easing = FastOutSlowInEasing))
        onDone()
    }
    val p = progress.value
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val boxW = with(density) { maxWidth.toPx() }
        val boxH = with(density) { maxHeight.toPx() }
        // Target is measured in from the right edge: by default 84 dp in from the right and 60 dp
        // down.
        val targetX = boxW - with(density) { targetRightDp.dp.toPx() }
        val targetY = with(density) { targetTopDp.dp.toPx() }
        val miniW = with(density) { 150.dp.toPx() }
        // Keeps the bitmap's aspect ratio, and coerceAtLeast(1) guards zero width; a 1920x1080
        // frame gives 150 x 84.375 dp.
        val miniH = miniW * frame.height / frame.width.coerceAtLeast(1)
        val image = frame.asImageBitmap()
        Image(
            bitmap = image,
            contentDescription = null,
            modifier = Modifier
                .graphicsLayer {
                    // Scale goes from 1 at p=0 to 0.12 at p=1, about the layer centre.
                    val scale = 1f - p * 0.88f
                    scaleX = scale
                    scaleY = scale
                    // Quadratic fade: alpha is still 0.75 at p=0.5 and reaches 0 at the end.
                    alpha = 1f - p * p
                    // The image is laid out at the top-left, so these offsets centre it in the
                    // box.
                    val cx = boxW / 2f - miniW / 2f
                    val cy = boxH / 2f - miniH / 2f
                    // At p=1 the image centre has shifted by the target minus the box centre, so
                    // it lands on the target point.
                    translationX = cx + (targetX - boxW / 2f) * p
                    translationY = cy + (targetY - boxH / 2f) * p
                }
                .width(with(density) { miniW.toDp() })
                .height(with(density) { miniH.toDp() })
                .clip(RoundedCornerShape(10.dp))
        )
    }
}
