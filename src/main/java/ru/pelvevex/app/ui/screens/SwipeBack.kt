package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.clickable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/** A drag to the right of at least 96dp across the screen calls [onBack], like the system back gesture. */
fun Modifier.swipeBack(onBack: () -> Unit): Modifier = composed {
    val threshold = with(LocalDensity.current) { 96.dp.toPx() }
    pointerInput(onBack) {
        var dx = 0f
        detectHorizontalDragGestures(
            onDragStart = { dx = 0f },
            onDragEnd = { if (dx > threshold) onBack() },
        ) { _, amount -> dx += amount }
    }
}

/** Takes every tap so that nothing below an overlay reacts while it is shown. */
fun Modifier.eatTouches(): Modifier = composed {
    clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}
}
