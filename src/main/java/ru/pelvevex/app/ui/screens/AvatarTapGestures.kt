/*
 * Installs tap detection on a pointer input scope and wires only double taps to
 * AvatarDoubleTapHandler, sharing the same scale and offset state.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.avatarTapGestures(
    scale: MutableState<Float>,
    offX: MutableState<Float>,
    offY: MutableState<Float>,
) {
    detectTapGestures(onDoubleTap = AvatarDoubleTapHandler(scale, offX, offY))
}
