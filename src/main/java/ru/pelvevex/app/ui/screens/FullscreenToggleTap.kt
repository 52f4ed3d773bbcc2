/*
 * Tap callback that ignores the offset and runs onToggleFullscreen.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.ui.geometry.Offset

internal class FullscreenToggleTap(
    private val onToggleFullscreen: () -> Unit
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) = onToggleFullscreen()
}
