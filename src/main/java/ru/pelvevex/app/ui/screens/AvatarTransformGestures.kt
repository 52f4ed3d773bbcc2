/*
 * Installs pinch and drag detection and feeds each update to AvatarTransformHandler; panZoomLock
 * is off, so rotation is reported too, though the handler ignores it.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.avatarTransformGestures(
    scale: MutableState<Float>,
    offX: MutableState<Float>,
    offY: MutableState<Float>,
) {
    detectTransformGestures(
        panZoomLock = false,
        onGesture = AvatarTransformHandler(scale, offX, offY),
    )
}
