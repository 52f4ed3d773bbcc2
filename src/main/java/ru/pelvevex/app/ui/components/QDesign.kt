package ru.pelvevex.app.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap

import ru.pelvevex.app.ui.theme.PelvevexTokens

/**
 * Fixed drawing values of [QPalette]. The picker always sits on a dark editor backdrop, so these do
 * not follow the theme.
 */
object QDesign {
    // Thin ring around the swatches and the "+" button.
    val Hairline: Color = Color.White.copy(alpha = 0.45f)
    // The "+" glyph.
    val TextSecondary: Color = PelvevexTokens.textSecondary
    // The active preset: a light tint over the swatch and a solid ring.
    val Ink: Color = Color.White
    // Line width of the "+" glyph in pixels (drawLine takes px, not dp).
    const val StrokeWidth: Float = 4f
    val Cap: StrokeCap = StrokeCap.Round
}
