/*
 * Holds one full color palette for the Compose UI: a color for each screen role, a brand brush,
 * and a light-or-dark flag.
 */
package ru.pelvevex.app.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * brandGradient is a Brush, not a Color, so one field can hold either a multi-stop gradient or a
 * single solid fill.
 */
data class PelvevexColors(
    val background: Color,
    val surface: Color,
    val surfaceLight: Color,
    val inputField: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val border: Color,
    val primary: Color,
    val secondary: Color,
    val accent: Color,
    val cyan: Color,
    val success: Color,
    val warning: Color,
    val error: Color,
    val onBrand: Color,
    val navActive: Color,
    val brandGradient: Brush,
    val isLight: Boolean
)
