/*
 * Keeps paused true for as long as a press lasts.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

// пауза, пока палец удерживается на экране
suspend fun PressGestureScope.pressAndHold(paused: MutableState<Boolean>, offset: Offset) {
    // tryAwaitRelease returns on both release and cancel, so paused is cleared either way.
    paused.value = true; tryAwaitRelease(); paused.value = false
}
