/*
 * Wraps composable content as an AnimatedVisibilityScope extension that ignores the scope and only
 * renders content.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

private class PanelFlyoutContent(
    private val content: @Composable () -> Unit,
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() { content() }
}
