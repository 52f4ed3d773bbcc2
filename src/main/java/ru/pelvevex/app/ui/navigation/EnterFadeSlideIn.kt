/*
 * Builds the enter animation: a 200 ms fade-in plus a 260 ms upward slide that starts one sixth of
 * the content height below, e.g. 100 px for 600 px content.
 */
package ru.pelvevex.app.ui.navigation

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.tween

fun EnterFadeSlideIn(): EnterTransition {
    return fadeIn(tween(durationMillis = 200)) +
            slideInVertically(tween(durationMillis = 260)) { it / 6 }
}
