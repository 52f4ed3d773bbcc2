/*
 * Settles the split pane when a drag ends by clearing the dragging flag, then springing the top
 * fraction to the clamped snap level nearest its current value.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * On drag end: snap to the nearest configured split level with a spring.
 */
private class DragReleaseHandler(
    private val snaps: List<Float>,
    private val scope: CoroutineScope,
    private val dragging: MutableState<Boolean>,
    private val minTopFrac: Float,
    private val topFrac: Animatable<Float, AnimationVector1D>,
) : () -> Unit {
    override fun invoke() {
        dragging.value = false
        // Clamps with the same bounds as dragging, so a snap of 0.9 becomes 0.8.
        val list = snaps.map { it.coerceIn(minTopFrac, 0.8f) }
        val current = topFrac.value
        // An empty snap list falls back to 0.5, unclamped.
        val nearest = list.minByOrNull { abs(it - current) } ?: 0.5f
        scope.launch {
            topFrac.animateTo(nearest, spring(dampingRatio = 0.72f, stiffness = 200f))
        }
    }
}
