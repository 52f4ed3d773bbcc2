/*
 * Supplies an enter animation whose 200 ms fade and 260 ms slide both begin when the new screen
 * appears.
 */
package ru.pelvevex.app.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.tween

// Fade + сдвиг снизу на 1/6 высоты.
internal object FadeSlideInTransitionC : (AnimatedContentTransitionScope<*>) -> EnterTransition {

    /**
     * Integer division: a 600 px height starts the screen 100 px low, and any height under 6 px
     * gives no slide at all.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<*>): EnterTransition =
        fadeIn(tween(200), 0f) + slideInVertically(tween(260)) { it / 6 }
}
