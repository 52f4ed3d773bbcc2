/*
 * Composable popup content that shows RichFormatBar in compact mode with 6 dp of bottom padding.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Содержимое всплывающей вертикальной панели форматирования:
 * RichFormatBar в компактном виде.
 */
private class RichFormatBarVerticalPopupContent(
    private val state: RichFieldState,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // The bar receives the same state that was passed in, so formatting applied from the popup
        // changes the same field.
        RichFormatBar(state = state, modifier = Modifier.padding(bottom = 6.dp), compact = true)
    }
}
