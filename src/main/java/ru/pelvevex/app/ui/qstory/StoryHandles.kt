/*
 * Draws editing controls for a selected story object: a row of layer and delete buttons, and, for
 * media objects, a rotated outline with four invisible corner touch targets that resize the object
 * when dragged. toScreen maps canvas points to the screen around the two centers. rotateVec turns
 * local corner offsets by the object's rotation, so the outline and the handles follow it. A
 * corner drag writes obj.scale directly. The outline and handle positions are worked out from
 * obj.scale each time StoryObjectHandles composes. Handle positions are clamped away from the
 * screen edges and the bottom area.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChangeIgnoreConsumed
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import ru.pelvevex.app.R

/** Действия над выделенным объектом: смена слоя и удаление. */
@Composable
fun StoryObjectActions(
    state: StoryCanvasState,
    obj: StoryObject,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Layer up is disabled while state.isTop(obj) holds, and layer down while
        // state.isBottom(obj) holds. The delete button is added only when deletable is set, and it
        // is always enabled.
        ActionButton(R.drawable.ic_layer_up, stringResource(R.string.qstory_layer_up), !state.isTop(obj)) {
            state.raise(obj)
        }
        ActionButton(R.drawable.ic_layer_down, stringResource(R.string.qstory_layer_down), !state.isBottom(obj)) {
            state.lower(obj)
        }
        if (obj.deletable) {
            ActionButton(R.drawable.ic_delete, stringResource(R.string.action_delete), true, danger = true) {
                state.remove(obj)
            }
        }
    }
}

@Composable
private fun ActionButton(
    icon: Int,
    description: String,
    enabled: Boolean,
    danger: Boolean = false,
    onClick: () -> Unit,
) {
    // Passing indication = null below turns off the press ripple. A disabled button keeps its
    // place but ignores clicks, and its icon is dimmed to 35% white.
    val interaction = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .size(42.dp)
            .clip(CircleShape)
            .background(if (danger) Color(0xFFFF4D6D).copy(alpha = 0.9f) else Color.Black.copy(alpha = 0.45f))
            .clickable(interactionSource = interaction, indication = null, enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painter = painterResource(icon),
            contentDescription = description,
            tint = if (enabled) Color.White else Color.White.copy(alpha = 0.35f),
            modifier = Modifier.size(20.dp),
        )
    }
}

@Composable
fun StoryObjectHandles(
    state: StoryCanvasState,
    obj: StoryObject,
    canvasSize: Size,
    screenSize: Size,
    sceneScale: Float,
) {
    val density = LocalDensity.current
    // Only a StoryMediaObject gets an outline and handles; for any other object this returns
    // before emitting anything.
    val media = (obj as? StoryMediaObject) ?: return
    val base = media.baseSize(canvasSize)
    val canvasCenter = Offset(canvasSize.width / 2f, canvasSize.height / 2f)
    val screenCenter = Offset(screenSize.width / 2f, screenSize.height / 2f)
    // w and h are the object's size on screen: base size times the object's scale times the scene
    // scale. For example, a 200×100 px base with scale 1.5 and sceneScale 0.5 gives 150×75.
    val w = base.width * obj.scale * sceneScale
    val h = base.height * obj.scale * sceneScale
    val center = toScreen(screenCenter, canvasCenter, sceneScale, obj.centerPx(canvasSize))
    val baseDiag = base.width / 2f
    val baseDiagY = base.height / 2f
    // halfDiag is half the base's diagonal on screen, without obj.scale; a 200×100 base at
    // sceneScale 1 gives sqrt(100²+50²) ≈ 111.8 px. Corner drags divide by it to turn pixels into
    // a change of scale.
    val halfDiag = sqrt(baseDiag * baseDiag + baseDiagY * baseDiagY) * sceneScale

    Box(modifier = Modifier.fillMaxSize()) {
        // Контур объекта
        Canvas(modifier = Modifier.fillMaxSize()) {
            val cx = w / 2f
            val cy = h / 2f
            val localQuad = listOf(
                Offset(-cx, -cy), Offset(cx, -cy),
                Offset(cx, cy), Offset(-cx, cy),
            )
            // Corners are rotated about the object's center in the same order as cornerSpecs (TL,
            // TR, BR, BL). The path therefore runs around the rectangle, and each handle starts on
            // an outline corner before clamping.
            val world = localQuad.map { center + rotateVec(it, obj.rotation) }
            val outline = Path().apply {
                moveTo(world[0].x, world[0].y)
                for (i in 1 until world.size) lineTo(world[i].x, world[i].y)
                close()
            }
            drawPath(outline, color = Color(0xFF39E6C3), style = Stroke(width = FRAME_STROKE.toPx()))
        }
        val cornerSpecs = listOf(
            Corner.TL to Offset(-w / 2f, -h / 2f),
            Corner.TR to Offset(w / 2f, -h / 2f),
            Corner.BR to Offset(w / 2f, h / 2f),
            Corner.BL to Offset(-w / 2f, h / 2f),
        )
        // Touch size is a third of the shorter on-screen side, kept between 18dp and 44dp. A
        // 90dp-wide object gets 30dp; a 300dp one gets 44dp.
        val touch = (density.run { minOf(w, h).toDp() } / 3f).coerceIn(18.dp, TOUCH)
        for ((corner, local) in cornerSpecs) {
            val at = center + rotateVec(local, obj.rotation)
            CornerHandle(corner, at, obj, halfDiag, sceneScale, screenSize, state.canvasMode, touch)
        }
    }
}

/** Угловой handle: ресайз растягиванием дальше/ближе к центру. */
@Composable
private fun CornerHandle(
    corner: Corner,
    at: Offset,
    obj: StoryObject,
    halfDiag: Float,
    sceneScale: Float,
    screenSize: Size,
    canvasMode: Boolean,
    touch: Dp,
) {
    val density = LocalDensity.current
    val touchPx = with(density) { touch.toPx() }
    val radiusPx = touchPx / 2f
    val capsulePx = with(density) { 14.dp.toPx() }
    // The horizontal margin keeps the whole circle plus a further 14dp away from each side edge;
    // the top margin is a fixed 96dp.
    val edgePaddingX = capsulePx + radiusPx
    val edgePaddingMin = with(density) { 96.dp.toPx() }
    val safeBottom = WindowInsets.navigationBars.getBottom(density).toFloat()
    val edgePaddingMaxY = if (canvasMode) {
        // Нижний отступ: навигационная панель + запас + радиус ручки
        safeBottom + with(density) { (170.dp + 28.dp).toPx() } + radiusPx
    } else {
        // Outside canvas mode, the bottom margin is a fixed 150dp.
        with(density) { 150.dp.toPx() }
    }
    // coerceAtLeast keeps the upper bound from dropping below the lower one on a narrow or short
    // screen, where coerceIn would throw; in that case the handle is pinned at the lower bound.
    // Clamping moves only the touch target, not the object or its outline.
    val clampedX = at.x.coerceIn(edgePaddingX, (screenSize.width - edgePaddingX).coerceAtLeast(edgePaddingX))
    val clampedY = at.y.coerceIn(edgePaddingMin, (screenSize.height - edgePaddingMaxY).coerceAtLeast(edgePaddingMin))
    Box(
        modifier = Modifier
            .offset(
                x = with(density) { (clampedX - radiusPx).toDp() },
                y = with(density) { (clampedY - radiusPx).toDp() },
            )
            .size(touch)
            .pointerInput(obj, halfDiag, sceneScale, corner, touchPx) {
                awaitPointerEventScope {
                    val touchRadius = touchPx / 2f
                    while (true) {
                        // Positions are local to the box, so the circle's center is (touchRadius,
                        // touchRadius). A press outside that circle, such as in a square corner of
                        // the box, is skipped without being consumed.
                        val down = awaitPointerEvent(PointerEventPass.Initial)
                        if (!down.changes.any { it.pressed }) continue
                        val start = down.changes.first()
                        val sourcePos = start.position
                        if ((sourcePos.x - touchRadius) * (sourcePos.x - touchRadius) +
                            (sourcePos.y - touchRadius) * (sourcePos.y - touchRadius) > touchRadius * touchRadius) continue
                        down.changes.forEach { it.consume() }
                        // Every move is consumed until the pointer lifts or an event has no
                        // changes. Either one ends the drag and goes back to waiting for a press.
                        while (true) {
                            val event = awaitPointerEvent(PointerEventPass.Initial)
                            val ch = event.changes.firstOrNull() ?: break
                            ch.consume()
                            if (!ch.pressed) break
                            // The change since the last event, in screen terms even while the
                            // box itself moves with the scale.
                            val delta = ch.positionChangeIgnoreConsumed()
                            // A zero-size base would divide by zero.
                            if (halfDiag <= 0f) continue
                            // The screen delta is turned back into the object's unrotated frame.
                            // xf and yf give the dragged corner's outward direction, so moving
                            // away from the center grows the object and moving toward it shrinks
                            // it.
                            val local = rotateVec(delta, -obj.rotation)
                            val xf = if (corner == Corner.TL || corner == Corner.BL) -1 else 1
                            val yf = if (corner == Corner.TL || corner == Corner.TR) -1 else 1
                            // Example: dragging BR by (10, 10) at rotation 0 gives a projection of
                            // (10+10)/2 = 10. With halfDiag 111.8, the scale rises by about 0.089
                            // and is then held within minScale..maxScale.
                            val projection = (local.x * xf + local.y * yf) / 2f
                            obj.scale = (obj.scale + projection / halfDiag).coerceIn(obj.minScale, obj.maxScale)
                        }
                    }
                }
            },
        contentAlignment = Alignment.Center,
    ) { }
}

/**
 * Scales a canvas point's offset from the canvas center and places it around the screen center.
 * Screen center (540, 960), canvas center (500, 900), sceneScale 0.5 and point (600, 900) give
 * (590, 960).
 */
private fun toScreen(screenCenter: Offset, canvasCenter: Offset, sceneScale: Float, canvasPoint: Offset): Offset =
    screenCenter + (canvasPoint - canvasCenter) * sceneScale

/**
 * Applies the standard 2D rotation by deg degrees. With y pointing down on screen, a positive
 * angle turns clockwise; for example, (1, 0) at 90 becomes (0, 1).
 */
private fun rotateVec(v: Offset, deg: Float): Offset {
    val r = Math.toRadians(deg.toDouble())
    val c = cos(r).toFloat()
    val s = sin(r).toFloat()
    return Offset(v.x * c - v.y * s, v.x * s + v.y * c)
}

private val HANDLE_BORDER = 1.5.dp
/**
 * TOUCH is the upper bound of a corner handle's touch size.
 */
private val TOUCH = 44.dp
private val HANDLE = 22.dp
private val FRAME_STROKE = 2.dp
