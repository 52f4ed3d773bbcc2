package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class AvatarDoubleTapHandler(
    private val scale: MutableState<Float>,
    private val offX: MutableState<Float>,
    private val offY: MutableState<Float>,
) : (Offset) -> Unit {
    /**
     * Any scale above 1, including pinch results, snaps back to 1. Offsets always return to
     * centre.
     */
    override fun invoke(offset: Offset) {
        // Double tap toggles between the original size and a 2.5x zoom.
        scale.value = if (scale.value > 1f) 1f else 2.5f
        offX.value = 0f
        offY.value = 0f
    }
}
