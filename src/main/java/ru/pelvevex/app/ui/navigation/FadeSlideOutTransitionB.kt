/*
 * Gives the same outgoing animation: a 180 ms fade to transparent combined with a 240 ms downward
 * slide, each shorter than the enter pair.
 */
package ru.pelvevex.app.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween

internal object FadeSlideOutTransitionB : (AnimatedContentTransitionScope<*>) -> ExitTransition {

    /**
     * Both run in parallel, so the fade is done 60 ms before the slide stops.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<*>): ExitTransition =
        fadeOut(tween(180), 0f) + slideOutVertically(tween(240)) { it / 6 }
}
