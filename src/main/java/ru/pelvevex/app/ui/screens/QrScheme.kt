/*
 * Holds one QR color scheme: a label as a resource or raw text, and its colors.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.ui.graphics.Color

internal data class QrScheme(
    val labelRes: Int?, val labelRaw: String? = null,
    val fg: Color, val bg: Color, val fg2: Color? = null, val logoTint: Color? = null,
)
