/*
 * Shows either a collapsed strip of color swatches or an expanded HSV editor in the same place,
 * depending on the caller-owned `expanded` flag. QPalette keeps hue, saturation, value and alpha
 * in remembered state and seeds them from `selected` each time the editor opens. The stateless
 * QPaletteExpanded draws that state and reports edits back through callbacks. The paletteDrag
 * modifier turns a press into a stream of size-relative positions and then one release signal.
 * Each position update rebuilds a full ARGB int and sends it to `onColor`, so the caller sees the
 * color change live, while each release stores the color in the recents list through
 * QPalettePrefs.
 */
package ru.pelvevex.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.pelvevex.app.R
import kotlin.math.min

// Preset swatches shown in the collapsed strip.
val QPALETTE_PRESETS = listOf(
    -1,
    0xFF000000.toInt(),
    0xFF2F7BFF.toInt(),
    0xFF7C3CFF.toInt(),
    0xFFFF3DAE.toInt(),
    0xFF00D4FF.toInt(),
    0xFF22C55E.toInt(),
    0xFFFBBF24.toInt(),
    0xFFFF4D6D.toInt(),
    0xFFA8B0D6.toInt(),
)

// Hue gradient stops, going once around the wheel from red back to red.
internal val HUE_STOPS = listOf(
    Color(0xFFFF0000),
    Color(0xFFFFFF00),
    Color(0xFF00FF00),
    Color(0xFF00FFFF),
    Color(0xFF0000FF),
    Color(0xFFFF00FF),
    Color(0xFFFF0000),
)

/**
 * Compact color picker: a strip of presets with a "+" that swaps the strip
 * for an expanded custom HSV editor in place. Collapses back to the strip on
 * close (X).
 *
 * `withAlpha` = whether the editor gets an opacity slider.
 * `withEyedropper` = whether a pipette shortcut appears both in the collapsed
 * strip and next to "Recent" in the expanded editor.
 * `withNone` = whether a "no fill" shortcut appears in the collapsed strip.
 */
@Composable
fun QPalette(
    selected: Int?,
    onColor: (Int) -> Unit,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    withAlpha: Boolean = false,
    withEyedropper: Boolean = false,
    onEyedropper: () -> Unit = {},
    withNone: Boolean = false,
    noneLabel: String = "",
    onNone: () -> Unit = {},
) {
    val ctx = LocalContext.current

    // Recents are read from QPalettePrefs once, when this composable first enters composition.
    // After that they change only through addRecent, which replaces the state with the list that
    // QPalettePrefs.add returns.
    var recents by remember { mutableStateOf(QPalettePrefs.recents(ctx)) }

    // Live HSVA state, seeded from `selected` whenever the editor is opened.
    var hue by remember { mutableStateOf(0f) }
    // Saturation 0 and value 1 with hue 0 make white, which matches the fallback used when
    // `selected` is null.
    var sat by remember { mutableStateOf(0f) }
    var `value` by remember { mutableStateOf(1f) }
    var alpha by remember { mutableStateOf(1f) }

    // Keyed on `expanded`, so this runs on first composition and on every toggle. Only the opening
    // branch reseeds, so collapsing keeps the last HSVA values. A change to `selected` while the
    // editor is open does not reseed, because `selected` is not a key.
    LaunchedEffect(expanded) {
        if (expanded) {
            // A null selection, the "no fill" state, opens the editor on opaque white.
            val base = selected ?: 0xFFFFFFFF.toInt()
            val hsv = FloatArray(3)
            // colorToHSV writes hue in degrees (0..360) and saturation and value in 0..1. For
            // grays and white the hue comes out 0, so the hue thumb starts at the left end.
            android.graphics.Color.colorToHSV(base, hsv)
            hue = hsv[0]; sat = hsv[1]; `value` = hsv[2]
            // Without the opacity slider, alpha is forced to 1. Every color emitted afterwards is
            // then opaque, even if `selected` carried transparency.
            alpha = if (withAlpha) android.graphics.Color.alpha(base) / 255f else 1f
        }
    }

    // Assigning the returned list to state makes the recents row recompose with the new entry.
    fun addRecent(argb: Int) {
        recents = QPalettePrefs.add(ctx, argb)
    }

    fun emitColor() {
        // Alpha in 0..1 is scaled to 0..255 by truncation, so 0.5 becomes 127, and coerceIn keeps
        // the result inside the byte range.
        val a = if (withAlpha) (alpha * 255).toInt().coerceIn(0, 255) else 255
        // This is called on every drag step, so `onColor` fires repeatedly while the user drags,
        // not only on release.
        onColor(android.graphics.Color.HSVToColor(a, floatArrayOf(hue, sat, `value`)))
    }

    // Builds the same ARGB as emitColor but passes it only to recents, not to `onColor`. Because
    // it runs from the drag-end callback, each gesture adds one recent entry instead of one per
    // pointer move.
    fun commit() { addRecent(android.graphics.Color.HSVToColor((if (withAlpha) (alpha * 255).toInt().coerceIn(0, 255) else 255), floatArrayOf(hue, sat, `value`))) }

    // The collapsed branch ends with an early return, so pickRecent and the expanded editor below
    // are only reached while `expanded` is true.
    if (!expanded) {
        // Collapsed strip: "+" | optional "no fill" / eyedropper | presets.
        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // "+" swatch
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .clip(CircleShape)
                    .clickable { onExpandedChange(true) },
                contentAlignment = Alignment.Center,
            ) {
                // Draws the "+" glyph: a hairline ring plus two crossing strokes, each 16dp long,
                // centered in the 30dp box.
                Canvas(Modifier.size(30.dp)) {
                    val w = 0.75f.dp.toPx()
                    // The radius is reduced by half the stroke width so the whole stroke stays
                    // inside the circle. In the 30dp box that gives 15dp minus 0.375dp.
                    drawCircle(QDesign.Hairline, radius = size.minDimension / 2f - w / 2f, style = Stroke(w))
                    val p = 8.dp.toPx()
                    val c = center
                    drawLine(QDesign.TextSecondary, Offset(c.x - p, c.y), Offset(c.x + p, c.y), QDesign.StrokeWidth, QDesign.Cap)
                    drawLine(QDesign.TextSecondary, Offset(c.x, c.y - p), Offset(c.x, c.y + p), QDesign.StrokeWidth, QDesign.Cap)
                }
            }
            // Each optional shortcut adds its own 10dp spacer, so the gaps stay even whichever
            // shortcuts are shown.
            Spacer(Modifier.width(10.dp))
            // "No fill" swatch (transparency).
            if (withNone) {
                // A null `selected` means "no fill", so that is when the border is drawn at full
                // white. Otherwise it is half-transparent.
                Box(
                    Modifier
                        .size(30.dp)
                        .clip(CircleShape)
                        .border(1.5.dp, Color.White.copy(alpha = if (selected == null) 1f else 0.5f), CircleShape)
                        .clickable { onNone() },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_no_bg),
                        contentDescription = noneLabel,
                        modifier = Modifier.size(16.dp),
                        tint = Color.White,
                    )
                }
                Spacer(Modifier.width(10.dp))
            }
            // Eyedropper shortcut.
            if (withEyedropper) {
                // Unlike a preset tap, the eyedropper only calls `onEyedropper`; it neither emits
                // a color nor collapses the strip.
                Box(
                    Modifier
                        .size(30.dp)
                        .clip(CircleShape)
                        .border(1.5.dp, Color.White, CircleShape)
                        .clickable { onEyedropper() },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_marker),
                        contentDescription = stringResource(R.string.tool_eyedropper),
                        modifier = Modifier.size(15.dp),
                        tint = Color.White,
                    )
                }
                Spacer(Modifier.width(10.dp))
            }
            // The presets sit in a LazyRow, so they scroll horizontally if the strip is narrower
            // than all the swatches.
            LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                items(QPALETTE_PRESETS.size) { index ->
                    val argb = QPALETTE_PRESETS[index]

                    // A preset tap does three things in order: it emits the color, records it in
                    // recents, and asks the caller to collapse.
                    fun pickPreset() {
                        onColor(argb)
                        addRecent(argb)
                        onExpandedChange(false)
                    }

                    // Matching is by exact ARGB equality, so a selected color that differs from a
                    // preset only in alpha is not highlighted.
                    val isActive = selected == argb
                    // The active swatch gets an ink tint and a 2dp ink border; every other swatch
                    // gets a 0.75dp hairline.
                    Box(
                        Modifier
                            .size(30.dp)
                            .clip(CircleShape)
                            .background(Color(argb), CircleShape)
                            .then(
                                if (isActive) Modifier.background(QDesign.Ink.copy(alpha = 0.18f), CircleShape)
                                else Modifier
                            )
                            .then(
                                if (isActive) Modifier.border(2.dp, QDesign.Ink, CircleShape)
                                else Modifier.border(0.75f.dp, QDesign.Hairline, CircleShape)
                            )
                            .clickable { pickPreset() },
                    )
                }
            }
        }
        return
    }

    // Loads a recent color into the editor and emits it. Alpha is only taken from the recent when
    // the slider exists, otherwise it stays at the seeded 1. It neither adds to recents nor
    // collapses.
    fun pickRecent(argb: Int) {
        val hsv = FloatArray(3)
        android.graphics.Color.colorToHSV(argb, hsv)
        hue = hsv[0]; sat = hsv[1]; `value` = hsv[2]
        if (withAlpha) alpha = android.graphics.Color.alpha(argb) / 255f
        emitColor()
    }

    // Each edit callback first updates the local state and then calls emitColor. Because of that
    // order, the emitted color already includes the new value.
    QPaletteExpanded(
        hue = hue, sat = sat, value = `value`, alpha = alpha,
        onHue = { hue = it; emitColor() },
        onSatValue = { s, v -> sat = s; `value` = v; emitColor() },
        onAlpha = { alpha = it; emitColor() },
        onCommit = ::commit,
        recents = recents,
        onRecent = ::pickRecent,
        onCollapse = { onExpandedChange(false) },
        withAlpha = withAlpha,
        withEyedropper = withEyedropper,
        onEyedropper = onEyedropper,
        modifier = modifier,
    )
}

/**
 * Expanded state of [QPalette]: header with the current color, saturation/value
 * picker, hue strip, optional opacity strip and a row of recents (plus an
 * optional eyedropper shortcut).
 */
@Composable
private fun QPaletteExpanded(
    hue: Float,
    sat: Float,
    value: Float,
    alpha: Float,
    withAlpha: Boolean,
    withEyedropper: Boolean,
    onEyedropper: () -> Unit,
    recents: List<Int>,
    modifier: Modifier,
    onHue: (Float) -> Unit,
    onSatValue: (Float, Float) -> Unit,
    onAlpha: (Float) -> Unit,
    onCommit: () -> Unit,
    onRecent: (Int) -> Unit,
    onCollapse: () -> Unit,
) {
    // rememberUpdatedState so the drag handlers (keyed on Unit) always invoke
    // the caller's latest lambdas.
    val currentOnHue = rememberUpdatedState(onHue)
    val currentOnSatValue = rememberUpdatedState(onSatValue)
    val currentOnAlpha = rememberUpdatedState(onAlpha)
    val currentOnCommit = rememberUpdatedState(onCommit)

    // The hue at full saturation and value: the right end of the saturation gradient and the fill
    // of the hue thumb.
    val pureHue = Color(android.graphics.Color.HSVToColor(floatArrayOf(hue, 1f, 1f)))
    // This preview ignores alpha and is always opaque, so the header swatch never shows the chosen
    // transparency.
    val current = Color(android.graphics.Color.HSVToColor(floatArrayOf(hue, sat, `value`)))
    // Masking with 0xFFFFFF drops the alpha byte, so the text shows RRGGBB only. For example, hue
    // 0 with saturation 1 and value 1 gives "#FF0000".
    val hex = String.format(
        "#%06X",
        android.graphics.Color.HSVToColor(floatArrayOf(hue, sat, `value`)) and 0xFFFFFF,
    )

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Header: current swatch + hex + close (dismiss).
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(22.dp)
                    .clip(CircleShape)
                    .background(current)
                    .border(1.5.dp, Color.White, CircleShape),
            )
            Spacer(Modifier.width(10.dp))
            Text(
                hex,
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            )
            // The weighted spacer takes all free width, which pushes the close button to the row's
            // right end.
            Spacer(Modifier.weight(1f))
            // Close only collapses. It does not commit, so recents change only on drag release or
            // a preset tap.
            Box(
                Modifier
                    .size(28.dp)
                    .clip(CircleShape)
                    .clickable { onCollapse() },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_close),
                    contentDescription = stringResource(R.string.action_close),
                    modifier = Modifier.size(16.dp),
                    tint = Color.White,
                )
            }
        }

        // Saturation (x) x value (y) picker for the current hue.
        Canvas(
            Modifier
                .fillMaxWidth()
                .height(132.dp)
                .clip(RoundedCornerShape(12.dp))
                .paletteDrag(
                    onPos = { x, y ->
                        currentOnSatValue.value(x.coerceIn(0f, 1f), 1f - y.coerceIn(0f, 1f))
                    },
                    onEnd = { currentOnCommit.value() },
                ),
        ) {
            // Two layers: white to pure hue across gives saturation, and a transparent-to-black
            // overlay downward darkens toward value 0 at the bottom edge.
            drawRect(brush = Brush.horizontalGradient(listOf(Color.White, pureHue)))
            drawRect(brush = Brush.verticalGradient(listOf(Color.Transparent, Color.Black)))
            val r = 9.dp.toPx()
            // The thumb center is clamped by its radius so the ring never gets clipped. At
            // saturation 0 it is drawn at x = r, not 0, so near the edges the drawn spot and the
            // stored value differ slightly.
            val cx = (sat * size.width).coerceIn(r, size.width - r)
            // The y axis is inverted both here and in the drag mapping. Value 1 sits at the top,
            // and a drag at 25% of the height sets value to 0.75.
            val cy = ((1f - `value`) * size.height).coerceIn(r, size.height - r)
            // A faint dark ring, 1dp wider than the white one, gives the thumb contrast over light
            // areas.
            drawCircle(Color.Black.copy(alpha = 0.35f), r + 1.dp.toPx(), Offset(cx, cy), style = Stroke(1.dp.toPx()))
            drawCircle(Color.White, r, Offset(cx, cy), style = Stroke(2.dp.toPx()))
        }

        // Hue strip.
        Canvas(
            Modifier
                .fillMaxWidth()
                .height(22.dp)
                .clip(CircleShape)
                .paletteDrag(
                    onPos = { x, _ -> currentOnHue.value(x.coerceIn(0f, 1f) * 360f) },
                    onEnd = { currentOnCommit.value() },
                ),
        ) {
            // The stops run once around the hue wheel, so the x fraction times 360 in the drag
            // handler matches the color under the finger.
            drawRect(brush = Brush.horizontalGradient(HUE_STOPS))
            val r = size.height / 2f - 1.dp.toPx()
            // For example, hue 180 on a 300px strip gives cx = 150, clamped to [r, width − r] so
            // the round thumb stays inside the pill.
            val cx = ((hue / 360f) * size.width).coerceIn(r, size.width - r)
            // The thumb is filled with the pure hue and then outlined in white so it stands out on
            // the gradient.
            drawCircle(pureHue, r, Offset(cx, size.height / 2f))
            drawCircle(Color.White, r, Offset(cx, size.height / 2f), style = Stroke(2.dp.toPx()))
        }

        // Opacity strip (transparent -> solid color) with checker behind, only if withAlpha.
        if (withAlpha) {
            Canvas(
                Modifier
                    .fillMaxWidth()
                    .height(22.dp)
                    .clip(CircleShape)
                    .paletteDrag(
                        onPos = { x, _ -> currentOnAlpha.value(x.coerceIn(0f, 1f)) },
                        onEnd = { currentOnCommit.value() },
                    ),
            ) {
                // Draws a checkerboard of 6dp tiles, filling only tiles whose row + col is even.
                // Tile (0,0) is filled, (0,1) and (1,0) are skipped, and (1,1) is filled. The
                // skipped tiles show whatever lies behind the canvas.
                val t = 6.dp.toPx()
                var y = 0f
                var row = 0
                while (y < size.height) {
                    var x = 0f
                    var col = 0
                    while (x < size.width) {
                        if ((row + col) % 2 == 0) {
                            // The min() trims the last tile in each row and column to the
                            // remaining width or height, so no tile is drawn past the canvas
                            // bounds.
                            drawRect(
                                Color.White.copy(alpha = 0.55f),
                                topLeft = Offset(x, y),
                                size = Size(min(t, size.width - x), min(t, size.height - y)),
                            )
                        }
                        x += t; col++
                    }
                    y += t; row++
                }
                // The gradient runs from the opaque preview color with zero alpha up to fully
                // opaque, over the checker.
                drawRect(brush = Brush.horizontalGradient(listOf(current.copy(alpha = 0f), current)))
                val r = size.height / 2f - 1.dp.toPx()
                // The alpha thumb is placed at the alpha fraction of the width and clamped by its
                // radius, in the same way as the hue thumb.
                val cx = (alpha * size.width).coerceIn(r, size.width - r)
                drawCircle(current, r, Offset(cx, size.height / 2f))
                drawCircle(Color.White, r, Offset(cx, size.height / 2f), style = Stroke(2.dp.toPx()))
            }
        }

        // Recents + (withEyedropper) pipette shortcut.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.qpalette_recent),
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 11.sp,
            )
            Spacer(Modifier.width(10.dp))
            // The weight lets the recents take the leftover width, so the eyedropper button stays
            // pinned at the row's end.
            LazyRow(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(8.dp), contentPadding = PaddingValues(end = 8.dp)) {
                // Tapping a recent goes through onRecent, which updates the editor and emits the
                // color without reordering recents.
                items(recents.size) { index ->
                    val argb = recents[index]
                    Box(
                        Modifier
                            .size(22.dp)
                            .clip(CircleShape)
                            .background(Color(argb), CircleShape)
                            .border(0.75f.dp, QDesign.Hairline, CircleShape)
                            .clickable { onRecent(argb) },
                    )
                }
            }
            if (withEyedropper) {
                Box(
                    Modifier
                        .size(28.dp)
                        .clip(CircleShape)
                        .border(1.5.dp, Color.White, CircleShape)
                        .clickable { onEyedropper() },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_marker),
                        contentDescription = stringResource(R.string.tool_eyedropper),
                        modifier = Modifier.size(14.dp),
                        tint = Color.White,
                    )
                }
            }
        }
    }
}

// Reports the pointer position, relative to the component size, while a press
// lasts, then calls `onEnd` once it is released.
private fun Modifier.paletteDrag(
    onPos: (Float, Float) -> Unit,
    onEnd: () -> Unit,
): Modifier = pointerInput(Unit) {
    // The handler is keyed on Unit, so it never restarts and keeps the `onPos` and `onEnd` it
    // first captured. That is why the callers read their callbacks through rememberUpdatedState
    // holders.
    awaitPointerEventScope {
        while (true) {
            val down = awaitPointerEvent()
            // Events with no pressed pointer are skipped. The first pressed pointer becomes the
            // tracked one, and the gesture follows only its id.
            val press = down.changes.firstOrNull { it.pressed } ?: continue
            var pos = press.position
            fun emit(p: Offset) {
                // Positions are divided by the component size to give fractions. They can fall
                // below 0 or above 1 when the finger leaves the component, which is why every
                // caller clamps them.
                onPos(p.x / size.width.toFloat(), p.y / size.height.toFloat())
            }
            // The press itself is reported right away, so a plain tap moves the thumb without any
            // drag.
            emit(pos)
            while (true) {
                val ev = awaitPointerEvent()
                // The gesture ends as soon as the tracked pointer is missing from an event or is
                // no longer pressed.
                val m = ev.changes.firstOrNull { it.id == press.id } ?: break
                if (!m.pressed) break
                pos = m.position
                emit(pos)
                // Only move events are marked consumed; the initial press is not.
                m.consume()
            }
            // Called exactly once per gesture, including a tap with no moves. In the editor this
            // triggers commit, which adds the final color to recents.
            onEnd()
        }
    }
}
