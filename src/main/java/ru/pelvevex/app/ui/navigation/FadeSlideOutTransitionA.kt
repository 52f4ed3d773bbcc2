/*
 * Builds the exit animation for a screen that is leaving: it fades to alpha 0 over 180 ms while
 * sliding down over 240 ms.
 */
package ru.pelvevex.app.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween

internal object FadeSlideOutTransitionA : (AnimatedContentTransitionScope<*>) -> ExitTransition {

    /**
     * The target offset is height/6, so a 1200 px screen ends 200 px lower.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<*>): ExitTransition =
        fadeOut(tween(180), 0f) + slideOutVertically(tween(240)) { it / 6 }
}
