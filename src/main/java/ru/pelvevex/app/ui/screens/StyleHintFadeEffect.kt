/*
 * Fades in to 1 over 280 ms. Each animateTo suspends until it is done, so it then waits 560 ms and
 * fades out to 0 over 760 ms.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

internal class StyleHintFadeEffect(
    private val fade: Animatable<Float, AnimationVector1D>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fade.animateTo(1f, tween(280))
        fade.animateTo(0f, tween(delayMillis = 560, durationMillis = 760))
    }
}
