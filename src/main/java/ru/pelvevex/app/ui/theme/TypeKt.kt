package ru.pelvevex.app.ui.theme

import androidx.compose.material3.Typography

/**
 * Text styles of every theme. The Material3 defaults are kept; screens set their own sizes and
 * weights where they differ.
 */
val PelvevexTypography = Typography()
