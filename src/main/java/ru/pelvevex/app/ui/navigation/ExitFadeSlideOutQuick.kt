/*
 * A shorter exit variant: a 180 ms fade plus a 240 ms slide down to one sixth of the height, e.g.
 * 100 px for 600 px content.
 */
package ru.pelvevex.app.ui.navigation

import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween

fun ExitFadeSlideOutQuick(): ExitTransition {
    return fadeOut(tween(durationMillis = 180)) +
            slideOutVertically(tween(durationMillis = 240)) { it / 6 }
}
