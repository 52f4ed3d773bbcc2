/*
 * Produces the same incoming-screen animation as its sibling: a 200 ms fade from fully transparent
 * joined with a 260 ms upward slide.
 */
package ru.pelvevex.app.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.tween

internal object FadeSlideInTransitionB : (AnimatedContentTransitionScope<*>) -> EnterTransition {

    /**
     * The + runs both at once, so the fade finishes 60 ms before the slide ends.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<*>): EnterTransition =
        fadeIn(tween(200), 0f) + slideInVertically(tween(260)) { it / 6 }
}
