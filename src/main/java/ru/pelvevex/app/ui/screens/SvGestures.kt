/*
 * Loops the square's drag handling: awaitEachGesture starts awaitSvDrag afresh for every gesture,
 * waiting until all pointers of the previous one are up.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntOffset

internal suspend fun PointerInputScope.svGestures(
    svSize: MutableState<IntOffset>,
    sat: MutableState<Float>,
    valv: MutableState<Float>,
    hue: MutableState<Float>,
    hex: MutableState<String>,
) {
    awaitEachGesture {
        awaitSvDrag(svSize, sat, valv, hue, hex)
    }
}
