/*
 * Turns a press and drag in the saturation/value square into color updates: the down position
 * applies at once, then SvDragChange applies each later move until the pointer lifts, with syncHex
 * run after every update.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.unit.IntOffset

/** Maps a position in the SV square to saturation (x) and value (inverted y). */
internal fun applySvPosition(
    svSize: MutableState<IntOffset>,
    sat: MutableState<Float>,
    valv: MutableState<Float>,
    hue: MutableState<Float>,
    hex: MutableState<String>,
    position: Offset,
) {
    sat.value = (position.x / svSize.value.x).coerceIn(0f, 1f)
    // y grows downward, so the top edge gives value 1; with size 200x100, position (50, 25) gives
    // saturation 0.25 and value 1 - 0.25 = 0.75.
    valv.value = 1f - (position.y / svSize.value.y).coerceIn(0f, 1f)
    syncHex(hue, sat, valv, hex)
}

internal suspend fun AwaitPointerEventScope.awaitSvDrag(
    svSize: MutableState<IntOffset>,
    sat: MutableState<Float>,
    valv: MutableState<Float>,
    hue: MutableState<Float>,
    hex: MutableState<String>,
) {
    val change = awaitFirstDown()
    change.consume()
    applySvPosition(svSize, sat, valv, hue, hex, change.position)
    val id = change.id
    drag(id, SvDragChange(svSize, sat, valv, hue, hex))
}
