/*
 * Supplies the animated-content transform for the chat input. New content fades in and scales up
 * from 70% while old content fades out and shrinks to 70%, both over 140 ms and run together.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween

private object ChatInputTransition : (AnimatedContentTransitionScope<Any?>) -> ContentTransform {
    override fun invoke(
        scope: AnimatedContentTransitionScope<Any?>,
    ): ContentTransform {
        // The scope is never consulted, so every change of target state gets this same symmetric
        // transform whatever its direction.
        return (fadeIn(tween(140)) + scaleIn(tween(140), initialScale = 0.7f)) togetherWith
                (fadeOut(tween(140)) + scaleOut(tween(140), targetScale = 0.7f))
    }
}
