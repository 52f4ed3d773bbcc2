/*
 * Defines three complete PelvevexColors palettes and a composition local that passes the active
 * one down the Compose tree. The default palette reuses package-level color values, while the
 * Graphite and Light palettes are written out as fixed ARGB literals. Composables read
 * LocalPelvevexColors.current and get the palette supplied by the nearest provider above them, or
 * the default palette when there is none.
 */
@file:JvmName("PelvevexColorsKt")

package ru.pelvevex.app.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

/**
 * Default dark palette. Its brandGradient blends primary, secondary and accent from left to right,
 * and navActive reuses the primary text color rather than a brand color.
 */
val systemColors = PelvevexColors(
    background = background,
    surface = surface,
    surfaceLight = surfaceLight,
    inputField = inputField,
    textPrimary = textPrimary,
    textSecondary = textSecondary,
    textMuted = textMuted,
    border = borderColor,
    primary = primaryBlue,
    secondary = deepPurple,
    accent = livePink,
    cyan = cyan,
    success = successColor,
    warning = warningColor,
    error = errorColor,
    onBrand = Color(0xFFFFFFFF),
    navActive = textPrimary,
    brandGradient = Brush.horizontalGradient(listOf(primaryBlue, deepPurple, livePink)),
    isLight = false
)

/**
 * Dark palette in which accent, cyan and navActive share one blue. Its brandGradient is a
 * SolidColor of the primary blue, so areas filled with the brand brush render flat.
 */
val graphiteColors = PelvevexColors(
    background = Color(0xFF12161C),
    surface = Color(0xFF1A2028),
    surfaceLight = Color(0xFF232B36),
    inputField = Color(0xFF202834),
    textPrimary = Color(0xFFF8FAFC),
    textSecondary = Color(0xFFC0C7D2),
    textMuted = Color(0xFF8A94A3),
    border = Color(0xFF303947),
    primary = Color(0xFF2563EB),
    secondary = Color(0xFF1D4ED8),
    accent = Color(0xFF60A5FA),
    cyan = Color(0xFF60A5FA),
    success = Color(0xFF22C55E),
    warning = Color(0xFFF59E0B),
    error = Color(0xFFF05252),
    onBrand = Color(0xFFFFFFFF),
    navActive = Color(0xFF60A5FA),
    brandGradient = SolidColor(Color(0xFF2563EB)),
    isLight = false
)

/**
 * The only palette with isLight set to true. It keeps the same primary blue and white onBrand as
 * the dark palettes, while its surface and text colors are reversed for a light background.
 */
val lightColors = PelvevexColors(
    background = Color(0xFFF5F7FB),
    surface = Color(0xFFFFFFFF),
    surfaceLight = Color(0xFFF0F4FA),
    inputField = Color(0xFFEEF3FA),
    textPrimary = Color(0xFF111827),
    textSecondary = Color(0xFF475467),
    textMuted = Color(0xFF667085),
    border = Color(0xFFD7DEE8),
    primary = Color(0xFF2563EB),
    secondary = Color(0xFF1D4ED8),
    accent = Color(0xFF3B82F6),
    cyan = Color(0xFF3B82F6),
    success = Color(0xFF15803D),
    warning = Color(0xFFB45309),
    error = Color(0xFFDC2626),
    onBrand = Color(0xFFFFFFFF),
    navActive = Color(0xFF2563EB),
    brandGradient = SolidColor(Color(0xFF2563EB)),
    isLight = true
)

/**
 * When no provider is present, systemColors is used. Because this is static, changing the provided
 * palette recomposes the whole subtree under the provider.
 */
val LocalPelvevexColors = staticCompositionLocalOf { systemColors }
