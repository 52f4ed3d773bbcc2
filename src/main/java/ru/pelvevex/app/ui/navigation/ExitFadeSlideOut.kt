/*
 * Builds an exit animation: a 200 ms fade-out plus a 260 ms downward slide to one fifth of the
 * height, e.g. 120 px for 600 px content.
 */
package ru.pelvevex.app.ui.navigation

import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween

fun ExitFadeSlideOut(): ExitTransition {
    return fadeOut(tween(durationMillis = 200)) +
            slideOutVertically(tween(durationMillis = 260)) { it / 5 }
}
