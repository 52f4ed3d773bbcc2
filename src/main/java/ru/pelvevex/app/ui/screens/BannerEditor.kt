/*
 * Decodes the URI once into a downsampled bitmap, then lets gestures, the slider and the buttons
 * edit three shared states: scale, offX and offY. The preview Canvas, clampOffsets and bakeCrop
 * all place the image with one formula: a cover scale times the user zoom, centred in the frame,
 * then shifted by the offsets. These three copies must stay identical, or the saved crop will not
 * match what was shown. On OK, the frame's pixel size and the current state go to bakeCrop, which
 * maps the frame back to source pixels and draws that region into a fixed-size output.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.net.Uri
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.PelvevexTokens

/**
 * Crop / pan / zoom editor for profile media (banner 2:1, avatar 1:1). Pinch and pan via
 * `detectTransformGestures`, zoom coerced to 1x..6x, image always covers the crop frame. Grid
 * shows while gesturing; double-tap resets. Returns the cropped `Bitmap`.
 */
const val BANNER_ASPECT = 2f

/**
 * Runs the shared editor with the 2:1 aspect and a rectangular frame.
 */
@Composable
fun BannerCropEditor(uri: Uri, onCancel: () -> Unit, onChangePhoto: (() -> Unit)? = null, onDone: (Bitmap) -> Unit) =
    MediaCropEditor(uri, BANNER_ASPECT, false, stringResource(R.string.media_banner), onCancel, onChangePhoto, onDone)

/**
 * Runs the shared editor with a 1:1 aspect and the circle overlay.
 */
@Composable
fun AvatarCropEditor(uri: Uri, onCancel: () -> Unit, onChangePhoto: (() -> Unit)? = null, onDone: (Bitmap) -> Unit) =
    MediaCropEditor(uri, 1f, true, stringResource(R.string.media_avatar), onCancel, onChangePhoto, onDone)

/**
 * The title string is shown as given. onChangePhoto adds an extra bordered button only when it is
 * non-null. onDone receives a new bitmap, and only from the OK button.
 */
@Composable
fun MediaCropEditor(
    uri: Uri,
    aspect: Float,
    circle: Boolean,
    title: String,
    onCancel: () -> Unit,
    onChangePhoto: (() -> Unit)? = null,
    onDone: (Bitmap) -> Unit,
) {
    val ctx = LocalContext.current
    // The bitmap is decoded once per uri. If decoding fails it is null: nothing is drawn, clamping
    // does nothing and OK returns early.
    val bitmap = remember(uri) { decodeSampled(ctx, uri, 1600) }
    val image = remember(bitmap) { bitmap?.asImageBitmap() }
    // The offsets are in frame pixels, relative to the centred position. Scale is a zoom factor on
    // top of the cover scale, kept in 1..6 by the gesture code and the slider.
    var scale by remember { mutableStateOf(1f) }
    var offX by remember { mutableStateOf(0f) }
    var offY by remember { mutableStateOf(0f) }
    // frameSize stays zero until the first layout. Clamping and baking both check for that and
    // skip.
    var frameSize by remember { mutableStateOf(IntSize.Zero) }
    var gesturing by remember { mutableStateOf(false) }
    // Fades the rule-of-thirds grid between 0 and 1, so it eases out instead of vanishing.
    val gridAlpha by animateFloatAsState(if (gesturing) 1f else 0f, label = "grid")

    // Hide the grid shortly after the last gesture update.
    LaunchedEffect(gesturing, scale, offX, offY) {
        if (gesturing) {
            delay(650)
            gesturing = false
        }
    }

    fun clampOffsets() {
        val bmp = bitmap ?: return
        if (frameSize.width == 0) return
        // This is the cover scale: the larger of the two ratios makes the image fill both frame
        // axes at zoom 1. Example: a 1000x500 frame and a 1600x1200 bitmap give max(0.625, 0.417)
        // = 0.625, so the image shows at 1000x750.
        val fitS = max(frameSize.width.toFloat() / bmp.width, frameSize.height.toFloat() / bmp.height)
        val ds = fitS * scale
        // Continuing the example at zoom 1, X has no overflow, so offX is forced to 0. Y overflows
        // by (750-500)/2 = 125, so offY is limited to -125..125.
        offX = clampOffset(offX, bmp.width * ds, frameSize.width.toFloat())
        offY = clampOffset(offY, bmp.height * ds, frameSize.height.toFloat())
    }

    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF000000))) {
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(Modifier.height(56.dp))
            Text(title, color = Color.White, fontSize = 17.sp)
            Spacer(Modifier.height(4.dp))
            Text(stringResource(R.string.qstory_drag_hint), color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
            if (onChangePhoto != null) {
                Spacer(Modifier.height(8.dp))
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .border(1.dp, PelvevexTokens.cyan, RoundedCornerShape(10.dp))
                        .clickable(onClick = onChangePhoto)
                        .padding(horizontal = 14.dp, vertical = 7.dp),
                ) { Text(stringResource(R.string.photo_change), color = PelvevexTokens.cyan, fontSize = 13.sp) }
            }
            Spacer(Modifier.height(16.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .aspectRatio(if (circle) 1f else aspect)
                    .clip(RoundedCornerShape(if (circle) 0.dp else 14.dp))
                    .background(Color(0xFF1A1A1A))
                    .onSizeChanged { frameSize = it; clampOffsets() }
                    .pointerInput(bitmap) {
                        // The zoom is multiplied into scale and clamped before the pan is added.
                        // The offsets are clamped against the new displayed size, so zooming out
                        // also pulls an edge back to the frame.
                        detectTransformGestures(panZoomLock = false) { _, pan, zoom, _ ->
                            gesturing = true
                            scale = (scale * zoom).coerceIn(1f, 6f)
                            offX += pan.x
                            offY += pan.y
                            clampOffsets()
                        }
                    }
                    .pointerInput(bitmap) {
                        // Double-tap puts everything back to centred 1x. Zero offsets need no
                        // clamping.
                        detectTapGestures(onDoubleTap = { scale = 1f; offX = 0f; offY = 0f })
                    },
            ) {
                // The Canvas is inside the clipped frame Box, so an image drawn larger than the
                // frame is cut at the frame edge.
                Canvas(modifier = Modifier.matchParentSize()) {
                    val w = size.width
                    val h = size.height
                    if (image != null) {
                        val fitS = max(w / image.width, h / image.height)
                        val ds = fitS * scale
                        val dw = image.width * ds
                        val dh = image.height * ds
                        // The image is centred, then shifted by the user offsets. bakeCrop uses
                        // the same formula with frame pixels.
                        val sx = (w - dw) / 2f + offX
                        val sy = (h - dh) / 2f + offY
                        drawImage(image, dstOffset = IntOffset(sx.roundToInt(), sy.roundToInt()), dstSize = IntSize(dw.roundToInt(), dh.roundToInt()))
                    }
                    if (circle) {
                        val r = min(w, h) / 2f
                        val center = Offset(w / 2f, h / 2f)
                        // The path holds the full rect plus the inscribed oval. EvenOdd fill
                        // paints only the area outside the oval, darkening the corners and leaving
                        // the circle clear. This is an on-screen overlay only: the baked output
                        // stays a square.
                        val mask = Path().apply {
                            addRect(Rect(0f, 0f, w, h))
                            addOval(Rect(center.x - r, center.y - r, center.x + r, center.y + r))
                            fillType = PathFillType.EvenOdd
                        }
                        drawPath(mask, Color.Black.copy(alpha = 0.55f))
                        drawCircle(Color.White.copy(alpha = 0.9f), radius = r, center = center, style = Stroke(width = 2.dp.toPx()))
                    } else {
                        // shade over the top strip
                        drawRect(Color.Black.copy(alpha = 0.16f), topLeft = Offset(0f, 0f), size = Size(w, h * 0.2f))
                        // avatar position hint at bottom center
                        val hr = h * 0.27f
                        // The circle is centred on the bottom edge, so the frame clip shows only
                        // its upper half.
                        drawCircle(Color.White.copy(alpha = 0.5f), radius = hr, center = Offset(w / 2f, h), style = Stroke(width = 1.5.dp.toPx()))
                    }
                    // The grid is skipped once the fade has all but finished, so no invisible
                    // lines are drawn.
                    if (gridAlpha > 0.01f) {
                        val gridColor = Color.White.copy(alpha = 0.35f * gridAlpha)
                        val sw = 1.dp.toPx()
                        drawLine(gridColor, Offset(w / 3f, 0f), Offset(w / 3f, h), sw)
                        drawLine(gridColor, Offset(2 * w / 3f, 0f), Offset(2 * w / 3f, h), sw)
                        drawLine(gridColor, Offset(0f, h / 3f), Offset(w, h / 3f), sw)
                        drawLine(gridColor, Offset(0f, 2 * h / 3f), Offset(w, 2 * h / 3f), sw)
                    }
                }
            }
            Spacer(Modifier.height(20.dp))
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text("−", color = Color.White, fontSize = 20.sp)
                // Changes from the slider go through clampOffsets too, so zooming out with it
                // cannot leave a gap at the frame edge.
                Slider(value = scale, onValueChange = { scale = it; clampOffsets() }, valueRange = 1f..6f, modifier = Modifier.weight(1f).padding(horizontal = 12.dp), colors = SliderDefaults.colors(thumbColor = PelvevexTokens.cyan, activeTrackColor = PelvevexTokens.cyan))
                Text("+", color = Color.White, fontSize = 20.sp)
            }
        }
        // actions bar
        Row(modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(horizontal = 16.dp, vertical = 20.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            TextButton(onClick = onCancel) { Text(stringResource(android.R.string.cancel), color = PelvevexTokens.textMuted) }
            Spacer(Modifier.width(1.dp).weight(1f))
            // Resets the same three states as double-tap.
            TextButton(onClick = { scale = 1f; offX = 0f; offY = 0f }) { Text(stringResource(R.string.wires_off), color = PelvevexTokens.textMuted) }
            Spacer(Modifier.width(8.dp))
            // The output is 1024x1024 for the circle. Otherwise it is 1440 wide with height
            // 1440/aspect, which is 1440x720 for the banner.
            Button(onClick = {
                val bmp = bitmap ?: return@Button
                if (frameSize.width == 0) return@Button
                val outW = if (circle) 1024 else 1440
                val outH = if (circle) 1024 else (outW / aspect).toInt()
                onDone(bakeCrop(bmp, frameSize.width, frameSize.height, scale, offX, offY, outW, outH))
            }) { Text(stringResource(android.R.string.ok), color = Color.White) }
        }
    }
}

/**
 * This inverts the preview layout. The frame's corners, in frame pixels, are divided by the
 * display scale to get source pixels. Each value is clamped to the bitmap and truncated, and that
 * source rect is stretched to the output size with bitmap filtering. Example: frame 1000x500,
 * bitmap 1600x1200, zoom 1, offY 0. Then ds = 0.625 and dstTop = -125, giving srcRect (0, 200,
 * 1600, 1000), which is drawn into 1440x720.
 */
private fun bakeCrop(src: Bitmap, frameW: Int, frameH: Int, scale: Float, offX: Float, offY: Float, outW: Int, outH: Int): Bitmap {
    val fitS = max(frameW.toFloat() / src.width, frameH.toFloat() / src.height)
    val ds = fitS * scale
    val dispW = src.width * ds
    val dispH = src.height * ds
    // This must match the Canvas formula exactly, or the output would be shifted from the preview.
    val dstLeft = ((frameW - dispW) / 2f) + offX
    val dstTop = ((frameH - dispH) / 2f) + offY
    val srcRect = android.graphics.Rect(
        ((0f - dstLeft) / ds).coerceIn(0f, src.width.toFloat()).toInt(),
        ((0f - dstTop) / ds).coerceIn(0f, src.height.toFloat()).toInt(),
        ((frameW - dstLeft) / ds).coerceIn(0f, src.width.toFloat()).toInt(),
        ((frameH - dstTop) / ds).coerceIn(0f, src.height.toFloat()).toInt(),
    )
    val out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(out)
    val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    canvas.drawBitmap(src, srcRect, android.graphics.Rect(0, 0, outW, outH), paint)
    return out
}

// Keeps the displayed image covering the frame along one axis.
private fun clampOffset(value: Float, dispSize: Float, frameSize: Float): Float {
    val over = (dispSize - frameSize) / 2f
    return if (over <= 0f) 0f else value.coerceIn(-over, over)
}

/**
 * The first pass reads only the bounds. The sample size then doubles while the width still exceeds
 * twice reqW. Example: a width of 4000 with reqW 1600 gives sample 2 and a bitmap about 2000 wide.
 * A second stream does the real decode. Any exception, or a null stream, yields null.
 */
private fun decodeSampled(ctx: Context, uri: Uri, reqW: Int): Bitmap? = try {
    val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
    var sample = 1
    // If the bounds pass failed, outWidth is not positive, so the loop ends at once with sample 1.
    while (opts.outWidth / sample > reqW * 2) sample *= 2
    BitmapFactory.Options().apply { inSampleSize = sample }
        .let { ctx.contentResolver.openInputStream(uri)?.use { s -> BitmapFactory.decodeStream(s, null, it) } }
} catch (_: Throwable) { null }
