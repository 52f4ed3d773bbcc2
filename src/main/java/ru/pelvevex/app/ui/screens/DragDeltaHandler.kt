package ru.pelvevex.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** While dragging, convert the vertical delta to a split fraction and snap the pane. */
private class DragDeltaHandler(
    private val scope: CoroutineScope,
    private val topFrac: Animatable<Float, AnimationVector1D>,
    private val totalPx: Float,
    private val minTopFrac: Float,
) : (Float) -> Unit {
    override fun invoke(dy: Float) {
        scope.launch {
            // Converts pixels to a fraction, e.g. totalPx 1000 and dy 50 move 0.5 to 0.55, kept
            // within minTopFrac..0.8.
            val next = (topFrac.value + dy / totalPx).coerceIn(minTopFrac, 0.8f)
            topFrac.snapTo(next)
        }
    }
}
