/*
 * Plays one hint bubble animation: it snaps fade to 0 and the offset to 8, then fades and rises at
 * once, and hides the bubble after the rise.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StyleHintBubbleEffect(
    private val fade: Animatable<Float, AnimationVector1D>,
    private val riseY: Animatable<Float, AnimationVector1D>,
    private val visible: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fade.snapTo(0f)
        riseY.snapTo(8f)
        // This is launched and not awaited. The fade takes 280 + 560 + 760 = 1600 ms, the same as
        // the rise, so both end together.
        scope.launch(block = StyleHintFadeEffect(fade))
        riseY.animateTo(-8f, tween(1600, delayMillis = 0, easing = FastOutSlowInEasing))
        visible.value = false
    }
}
