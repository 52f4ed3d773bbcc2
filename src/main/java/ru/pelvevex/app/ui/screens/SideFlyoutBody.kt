/*
 * Runs the given content unchanged within an animated visibility scope.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

@Composable
internal fun AnimatedVisibilityScope.SideFlyoutBody(content: @Composable () -> Unit) {
    content()
}
