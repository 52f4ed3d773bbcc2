/*
 * Loops the hue drag handling: awaitEachGesture restarts awaitHueDrag for every new gesture once
 * all pointers of the previous one are up.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.hueGestures(
    hueW: MutableState<Int>,
    hue: MutableState<Float>,
    sat: MutableState<Float>,
    valv: MutableState<Float>,
    hex: MutableState<String>,
) {
    awaitEachGesture {
        awaitHueDrag(hueW, hue, sat, valv, hex)
    }
}
