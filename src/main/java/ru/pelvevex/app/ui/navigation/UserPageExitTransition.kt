/*
 * Exit animation for the user page: a fade-out combined with a downward slide of a sixth of the
 * height.
 */
package ru.pelvevex.app.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

internal class UserPageExitTransition :
    (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {

    /**
     * Both parts run together; the 180 ms fade finishes before the 240 ms slide, and with integer
     * division a 1000 px height moves down 166 px.
     */
    override fun invoke(
        scope: AnimatedContentTransitionScope<NavBackStackEntry>,
    ): ExitTransition = fadeOut(animationSpec = tween(180)) +
        slideOutVertically(animationSpec = tween(240), targetOffsetY = DivideBySixExit())
}
