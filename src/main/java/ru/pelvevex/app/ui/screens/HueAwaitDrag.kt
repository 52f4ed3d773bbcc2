/*
 * Turns a press and drag on the hue strip into hue updates: the down position sets the hue at
 * once, then HueDragChange maps each later move the same way until the pointer lifts.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/** Maps a horizontal position on the hue strip to a hue in degrees. */
internal fun applyHuePosition(
    hueW: MutableState<Int>,
    hue: MutableState<Float>,
    sat: MutableState<Float>,
    valv: MutableState<Float>,
    hex: MutableState<String>,
    position: Offset,
) {
    // Example: width 300 and x 75 give 75 / 300 * 360 = 90; positions past either end clamp to 0
    // or 360.
    hue.value = (position.x / hueW.value * 360f).coerceIn(0f, 360f)
    syncHex(hue, sat, valv, hex)
}

internal suspend fun AwaitPointerEventScope.awaitHueDrag(
    hueW: MutableState<Int>,
    hue: MutableState<Float>,
    sat: MutableState<Float>,
    valv: MutableState<Float>,
    hex: MutableState<String>,
) {
    val change = awaitFirstDown()
    change.consume()
    applyHuePosition(hueW, hue, sat, valv, hex, change.position)
    val id = change.id
    drag(id, HueDragChange(hueW, hue, sat, valv, hex))
}
