/*
 * Defines the app's fixed palette as top-level Compose colors, one constant per role such as
 * surfaces, accents, text levels and status states.
 */
package ru.pelvevex.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each value is a 32-bit ARGB literal, so the leading FF makes every color fully opaque.
 */
val background = Color(0xFF050712)
val surface = Color(0xFF11162E)
val surfaceLight = Color(0xFF171D3A)
val inputField = Color(0xFF20284F)
val borderColor = Color(0xFF252C4D)
val primaryBlue = Color(0xFF2F7BFF)
val aiPurple = Color(0xFFA855F7)
val deepPurple = Color(0xFF7C3CFF)
val livePink = Color(0xFFFF3DAE)
val cyan = Color(0xFF00D4FF)
val textPrimary = Color(0xFFFFFFFF)
val textSecondary = Color(0xFFA8B0D6)
val textMuted = Color(0xFF6F779B)
val errorColor = Color(0xFFFF4D6D)
val warningColor = Color(0xFFFBBF24)
val successColor = Color(0xFF22C55E)
