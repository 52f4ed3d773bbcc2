package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlin.math.abs

internal class SwipeRelease(
    private val onReplySwipe: () -> Unit,
    private val offsetX: MutableState<Float>,
) : () -> Unit {
    /**
     * The threshold of 90 lies inside SwipeDrag's ±110 clamp, and abs makes either direction
     * count.
     */
    override operator fun invoke() {
        // Свайп дальше порога — ответ на сообщение; затем смещение сбрасывается.
        if (abs(offsetX.value) > 90f) onReplySwipe()
        offsetX.value = 0f
    }
}
