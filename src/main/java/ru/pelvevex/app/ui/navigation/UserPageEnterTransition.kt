/*
 * Enter animation for the user page: a fade-in combined with a vertical slide that starts a sixth
 * of the height below.
 */
package ru.pelvevex.app.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

internal class UserPageEnterTransition :
    (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {

    /**
     * The plus operator runs both at once; the 200 ms fade ends before the 260 ms slide, and a
     * 1200 px height starts 200 px lower.
     */
    override fun invoke(
        scope: AnimatedContentTransitionScope<NavBackStackEntry>,
    ): EnterTransition = fadeIn(animationSpec = tween(200)) +
        slideInVertically(animationSpec = tween(260), initialOffsetY = DivideBySix())
}
