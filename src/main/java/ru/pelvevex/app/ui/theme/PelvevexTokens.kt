package ru.pelvevex.app.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

// Fixed values taken from the default palette, independent of the active theme.
object PelvevexTokens {
    val cyan: Color = ru.pelvevex.app.ui.theme.cyan
    val textSecondary: Color = ru.pelvevex.app.ui.theme.textSecondary
    val textMuted: Color = ru.pelvevex.app.ui.theme.textMuted
    val border: Color = borderColor
    val surfaceLight: Color = ru.pelvevex.app.ui.theme.surfaceLight
    val inputField: Color = ru.pelvevex.app.ui.theme.inputField
    val warning: Color = warningColor
    val success: Color = successColor
    /**
     * This is the same three-stop gradient as systemColors, so it stays multicolor even under
     * Graphite or Light, whose brandGradient is solid.
     */
    val brandGradient: Brush = Brush.horizontalGradient(listOf(primaryBlue, deepPurple, livePink))
}
