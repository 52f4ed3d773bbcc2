/*
 * Animates swaps of chat input content: incoming content fades in while growing from 60% scale,
 * and outgoing content fades out while shrinking to 60%. Both halves take 150 ms and run at the
 * same time.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith

internal object ChatInputContentTransform : (AnimatedContentTransitionScope<Any?>) -> ContentTransform {
  private val implementation: (AnimatedContentTransitionScope<Any?>) -> ContentTransform = { fadeIn(tween(150)) +
      scaleIn(tween(150), initialScale = 0.6f) togetherWith
      (fadeOut(tween(150)) + scaleOut(tween(150), targetScale = 0.6f))
  }

  override fun invoke(scope: AnimatedContentTransitionScope<Any?>): ContentTransform = implementation(scope)
}
