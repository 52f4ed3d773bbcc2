/*
 * Turns touches on one story object into moves, pinch-zoom and rotation of that object. Zoom and
 * rotation pivot around the fingers' centroid, so the object's center is also shifted to keep the
 * point under the fingers in place. One-finger drags snap to the center and can drop the object
 * into the trash. The shared state flags (active, selected, snapX/snapY, overTrash) are set during
 * a gesture and cleared when it ends.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateRotation
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChanged
import kotlin.math.cos
import kotlin.math.sin

/** Перевод delta из экранных (локальных) координат в координаты холста с учётом масштаба и поворота. */
private fun localToCanvas(v: Offset, scale: Float, rotationDeg: Float): Offset {
    // Scales the vector, then rotates it by the object's rotation, mapping an offset in the
    // object's own layout into canvas pixels. For example, (10,0) at scale 2 and 90° gives (0,20).
    val r = Math.toRadians(rotationDeg.toDouble())
    val c = cos(r).toFloat()
    val s = sin(r).toFloat()
    val x = v.x * scale
    val y = v.y * scale
    return Offset(x * c - y * s, x * s + y * c)
}

private fun Offset.rotateVec(deg: Float): Offset {
    val r = Math.toRadians(deg.toDouble())
    val c = cos(r).toFloat()
    val s = sin(r).toFloat()
    return Offset(x * c - y * s, x * s + y * c)
}

/**
 * Жесты объекта: перетаскивание + pinch-zoom + rotate одновременно.
 */
fun Modifier.storyObjectGestures(
    state: StoryCanvasState,
    obj: StoryObject,
    canvas: Size,
    baseSize: Size,
    haptics: HapticFeedback,
    trashTopPx: Float = 0f,
    sceneScale: Float = 1f
) = pointerInput(obj, canvas, baseSize, trashTopPx, sceneScale) {
    awaitEachGesture {
        // With requireUnconsumed=false, the object still takes the gesture when a child has
        // already consumed the down event.
        awaitFirstDown(requireUnconsumed = false)
        state.active = obj
        state.selected = obj
        var snappedX = false
        var snappedY = false
        do {
            val event = awaitPointerEvent(PointerEventPass.Main)
            val anyConsumed = event.changes.any { it.isConsumed }
            val pressed = event.changes.count { it.pressed }
            val centroid = event.calculateCentroid(useCurrent = true)
            if (!anyConsumed && pressed > 0 && centroid.isSpecified) {
                val zoom = event.calculateZoom()
                val rot = event.calculateRotation()
                val pan = event.calculatePan()
                // baseSize is the object's unscaled layout, so this makes the centroid relative to
                // the object's center.
                val localCentroid = Offset(
                    centroid.x - baseSize.width / 2f,
                    centroid.y - baseSize.height / 2f
                )
                val deltaCanvas = localToCanvas(localCentroid, obj.scale, obj.rotation)
                var allPx = Offset.Zero
                if (pan != Offset.Zero) allPx += localToCanvas(pan, obj.scale, obj.rotation)
                if (zoom != 1f) {
                    val old = obj.scale
                    obj.scale = (obj.scale * zoom).coerceIn(obj.minScale, obj.maxScale)
                    // This guard avoids dividing by zero if the old scale was 0.
                    val ratio = if (old > 0f) obj.scale / old else 1f
                    // Keeps the pinch point fixed while scaling. If the centroid is (100,0) from
                    // the center and the scale doubles, the center moves by (-100,0).
                    allPx += deltaCanvas * (1f - ratio)
                }
                if (rot != 0f) {
                    obj.rotation += rot
                    // Keeps the centroid fixed while rotating, in the same way as the zoom
                    // correction above.
                    allPx += deltaCanvas - deltaCanvas.rotateVec(rot)
                }
                if (allPx != Offset.Zero) {
                    val proposed = obj.center + dragToNormalized(allPx, canvas)
                    // Snapping to the center only happens during a one-finger drag. Multi-touch
                    // clears the snap flags.
                    if (pressed == 1) {
                        val snap = snapToCenter(proposed)
                        obj.center = clampToScene(snap.first, state.sceneScale)
                        // Haptics fire only when an axis newly snaps, not on every frame while it
                        // stays snapped.
                        if ((snap.second && !snappedX) || (snap.third && !snappedY)) {
                            haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        }
                        snappedX = snap.second; snappedY = snap.third
                        state.snapX = snappedX; state.snapY = snappedY
                    } else {
                        obj.center = clampToScene(proposed, state.sceneScale)
                        snappedX = false; snappedY = false
                        state.snapX = false; state.snapY = false
                    }
                }
                // Drop-to-delete: при одиночном перетаскивании проверяем, находится ли объект над корзиной.
                if (trashTopPx > 0f && obj.deletable && pressed == 1) {
                    val c = obj.centerPx(canvas)
                    // Maps the object's y through the scene scale about the canvas middle, so it
                    // can be compared with the trash top in screen pixels.
                    val overNow = canvas.height/2f + (c.y - canvas.height/2f)*sceneScale > trashTopPx
                    // Haptics fire only when the object enters the trash zone, not when it leaves.
                    if (overNow != state.overTrash) {
                        state.overTrash = overNow
                        if (overNow) haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    }
                }
                // Consuming the moved pointers keeps parents from handling the same drag. If
                // another handler consumed a change, the loop condition ends the gesture.
                event.changes.forEach { if (it.positionChanged()) it.consume() }
            }
        } while (!anyConsumed && event.changes.any { it.pressed })

        // Deletion happens only on release while the object is still over the trash.
        if (state.overTrash && obj.deletable) {
            state.remove(obj)
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        }
        // Resets the shared flags so indicators don't linger after the gesture ends.
        state.overTrash = false
        state.snapX = false; state.snapY = false
        state.active = null
    }
}
