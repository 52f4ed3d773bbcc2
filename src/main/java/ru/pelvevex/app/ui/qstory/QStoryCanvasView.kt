/*
 * Renders the story editor scene: a scalable layer draws every entry of state.objects in list
 * order, adds a white frame outline in canvas mode, and, in draw mode, places a full-screen
 * overlay on top that records drag points. Media and text layers both place themselves with
 * graphicsLayer from centerPx and their base size, shrink while they are the active object and
 * state.overTrash is set, and share storyObjectGestures for manipulation. Drag points are stored
 * as fractions of the overlay size, previewed live, then committed as a StoryStroke to the shared
 * drawing object, which DrawingLayer turns into a bitmap.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp

/** Editable canvas: background media + text and drawing overlays. */
@Composable
fun QStoryCanvasView(
    state: StoryCanvasState,
    canvasSize: Size,
    /** Pixel Y from the top where the trash zone begins. */
    trashTopPx: Float,
    drawMode: Boolean,
    drawing: StoryDrawingObject,
    brush: StoryBrush,
    brushColor: Int,
    brushWidth: Float,
    livePoints: SnapshotStateList<Offset>,
    onEditText: (StoryTextObject) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Animated over 220 ms toward state.sceneScale; the same animated value is used below to keep
    // the outline width constant on screen.
    val sceneScale by animateFloatAsState(state.sceneScale, tween(220, easing = FastOutSlowInEasing), label = "scene")
    // Tapping anywhere not consumed by an object clears the selection.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(if (state.canvasMode) Color(0xFF15161A) else Color.Black)
            .pointerInput(Unit) { detectTapGestures(onTap = { state.selected = null }) },
    ) {
        Box(
            Modifier
                .fillMaxSize()
                .graphicsLayer { scaleX = sceneScale; scaleY = sceneScale },
        ) {
            // Black backdrop sits inside the scaled layer, so it shrinks with the scene and the
            // outer background shows around it in canvas mode.
            Box(Modifier.fillMaxSize().background(Color.Black))

            // List order is paint order: later objects are drawn over earlier ones, so the drawing
            // appears above whatever precedes it in the list. Objects outside the frame in canvas
            // mode get alpha 0.4.
            state.objects.forEach { obj ->
                val dimmed = state.canvasMode && !obj.insideFrame()
                when (obj) {
                    is StoryMediaObject -> MediaLayer(obj, state, canvasSize, trashTopPx, dimmed)
                    is StoryTextObject -> TextLayer(obj, state, canvasSize, trashTopPx, dimmed, onEditText)
                    is StoryDrawingObject -> DrawingLayer(obj, canvasSize)
                }
            }

            if (state.canvasMode) {
                Canvas(Modifier.fillMaxSize()) {
                    // Dividing by the scale cancels the layer scaling, e.g. at sceneScale 0.5 a 3
                    // px stroke is drawn and shows as 1.5 px; insetting by half the stroke keeps
                    // it fully inside the bounds.
                    val stroke = 1.5.dp.toPx() / sceneScale
                    drawRect(
                        color = Color.White.copy(alpha = 0.85f),
                        topLeft = Offset(stroke / 2f, stroke / 2f),
                        size = Size(size.width - stroke, size.height - stroke),
                        style = Stroke(width = stroke),
                    )
                }
            }
        }

        // This overlay sits outside the scaled layer, so drag positions are in unscaled overlay
        // pixels.
        if (drawMode) {
            Box(
                Modifier.fillMaxSize().pointerInput(brush, brushColor, brushWidth) {
                    // Gesture detection restarts when brush, colour or width change, so the
                    // committed stroke always uses current settings.
                    detectDragGestures(
                        onDragStart = { start ->
                            if (!state.objects.contains(drawing)) state.objects += drawing
                            livePoints.clear()
                            livePoints += Offset(start.x / size.width, start.y / size.height)
                        },
                        onDrag = { change, _ ->
                            change.consume()
                            livePoints += Offset(change.position.x / size.width, change.position.y / size.height)
                        },
                        onDragEnd = {
                            if (livePoints.isNotEmpty()) {
                                // Copying before clearing is required; otherwise the stored stroke
                                // would share the list that is emptied on the next line. A
                                // cancelled drag discards its points without committing.
                                drawing.strokes += StoryStroke(brush, brushColor, brushWidth, livePoints.toMutableList())
                                livePoints.clear()
                            }
                        },
                        onDragCancel = { livePoints.clear() },
                    )
                },
            )
            // Reading livePoints here makes the preview recompose as each point is appended.
            if (livePoints.isNotEmpty()) {
                Canvas(Modifier.fillMaxSize()) {
                    val pathLive = Path()
                    // Points are fractions, so they are scaled back to pixels, e.g. (0.5, 0.25) on
                    // a 1080×1920 overlay becomes (540, 480).
                    pathLive.moveTo(livePoints[0].x * size.width, livePoints[0].y * size.height)
                    livePoints.drop(1).forEach { pathLive.lineTo(it.x * size.width, it.y * size.height) }
                    // The preview only approximates the final look: eraser shows as translucent
                    // white and marker at 43% alpha.
                    val c = when (brush) {
                        StoryBrush.ERASER -> Color.White.copy(alpha = 0.35f)
                        StoryBrush.MARKER -> Color(brushColor).copy(alpha = 0.43f)
                        else -> Color(brushColor)
                    }
                    // brushWidth is a fraction of width, e.g. 0.01 on a 1080 px wide overlay gives
                    // a 10.8 px stroke.
                    drawPath(
                        path = pathLive,
                        color = c,
                        style = Stroke(width = brushWidth * size.width, cap = StrokeCap.Round, join = StrokeJoin.Round),
                    )
                }
            }
        }
    }
}

@Composable
private fun MediaLayer(
    obj: StoryMediaObject,
    state: StoryCanvasState,
    canvasSize: Size,
    trashTopPx: Float,
    dimmed: Boolean,
) {
    // Media that is not ready draws nothing and takes no gestures.
    if (!obj.ready) return
    val density = LocalDensity.current
    val haptics = LocalHapticFeedback.current
    val base = obj.baseSize(canvasSize)
    val center = obj.centerPx(canvasSize)
    // Only the object being dragged over trash shrinks to 0.8, animated over 120 ms.
    val overTrashDelta = if (state.overTrash && state.active === obj) 0.8f else 1f
    val trashScale by animateFloatAsState(overTrashDelta, tween(120, easing = FastOutSlowInEasing), label = "mediaShrink")
    val media = Modifier
        .graphicsLayer {
            // Translation moves the top-left so the box is centred on center; scale and rotation
            // use the default centre pivot, so they act around that same point.
            translationX = center.x - base.width / 2f
            translationY = center.y - base.height / 2f
            scaleX = obj.scale * trashScale
            scaleY = obj.scale * trashScale
            rotationZ = obj.rotation
            alpha = if (dimmed) 0.4f else 1f
        }
        .width(with(density) { base.width.toDp() })
        .height(with(density) { base.height.toDp() })
        .storyObjectGestures(state, obj, canvasSize, base, haptics, trashTopPx, state.sceneScale)

    Box(media) {
        if (obj.isVideo) {
            // Video plays only the trimmed range.
            QStoryVideo(obj.uri, Modifier.fillMaxSize(), obj.trimStartMs, obj.trimEndMs)
        } else {
            // With no bitmap the box stays empty but still receives gestures.
            obj.bitmap?.let {
                Image(it.asImageBitmap(), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
            }
        }
    }
}

@Composable
private fun TextLayer(
    obj: StoryTextObject,
    state: StoryCanvasState,
    canvasSize: Size,
    trashTopPx: Float,
    dimmed: Boolean,
    onEdit: (StoryTextObject) -> Unit,
) {
    val density = LocalDensity.current
    val haptics = LocalHapticFeedback.current
    // The bitmap is rebuilt only when one of the listed properties or the canvas width changes; a
    // null result skips the whole layer.
    val bmp = remember(obj.text, obj.style, obj.color, obj.align, obj.bgColor, obj.strokeColor, obj.sizeFrac, canvasSize.width) {
        renderTextBitmap(obj, canvasSize.width.toInt())
    } ?: return
    // Layout size comes from the rendered bitmap, not from the object.
    val base = Size(bmp.width.toFloat(), bmp.height.toFloat())
    val center = obj.centerPx(canvasSize)
    val overTrashDelta = if (state.overTrash && state.active === obj) 0.8f else 1f
    val trashScale by animateFloatAsState(overTrashDelta, tween(120, easing = FastOutSlowInEasing), label = "textShrink")
    val media = Modifier
        .graphicsLayer {
            translationX = center.x - base.width / 2f
            translationY = center.y - base.height / 2f
            scaleX = obj.scale * trashScale
            scaleY = obj.scale * trashScale
            rotationZ = obj.rotation
            alpha = if (dimmed) 0.4f else 1f
        }
        .width(with(density) { base.width.toDp() })
        .height(with(density) { base.height.toDp() })
        .storyObjectGestures(state, obj, canvasSize, base, haptics, trashTopPx, state.sceneScale)

    // A separate pointerInput adds double-tap editing on top of the shared gestures.
    Box(media.pointerInput(obj) { detectTapGestures(onDoubleTap = { onEdit(obj) }) }) {
        Image(bmp.asImageBitmap(), contentDescription = obj.text, modifier = Modifier.fillMaxSize())
    }
}

@Composable
private fun DrawingLayer(drawing: StoryDrawingObject, canvasSize: Size) {
    // Keyed on stroke count, so the bitmap is re-rendered each time a stroke is committed or the
    // canvas size changes.
    val bmp = remember(drawing.strokes.size, canvasSize) {
        renderDrawingBitmap(drawing, canvasSize.width.toInt(), canvasSize.height.toInt())
    } ?: return
    Image(bmp.asImageBitmap(), contentDescription = null, modifier = Modifier.fillMaxSize())
}
