/*
 * Builds the enter animation for a screen being navigated to: it fades in from alpha 0 over 200 ms
 * while sliding up over 260 ms.
 */
package ru.pelvevex.app.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.tween

internal object FadeSlideInTransitionA : (AnimatedContentTransitionScope<*>) -> EnterTransition {

    /**
     * Both parts start together, and the offset is integer height/6, so a 600 px screen starts 100
     * px low.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<*>): EnterTransition =
        fadeIn(tween(200), 0f) + slideInVertically(tween(260)) { it / 6 }
}
