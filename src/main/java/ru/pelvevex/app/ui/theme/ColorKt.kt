package ru.pelvevex.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each value is 0xAARRGGBB; the leading FF keeps every color fully opaque.
 */
val Background = Color(0xFF050712)
val Surface = Color(0xFF11162E)
val SurfaceLight = Color(0xFF171D3A)
val InputField = Color(0xFF20284F)
val BorderColor = Color(0xFF252C4D)
val PrimaryBlue = Color(0xFF2F7BFF)
val AiPurple = Color(0xFFA855F7)
val DeepPurple = Color(0xFF7C3CFF)
val LivePink = Color(0xFFFF3DAE)
val Cyan = Color(0xFF00D4FF)
val TextPrimary = Color(0xFFFFFFFF)
val TextSecondary = Color(0xFFA8B0D6)
val TextMuted = Color(0xFF6F779B)
val ErrorColor = Color(0xFFFF4D6D)
val WarningColor = Color(0xFFFBBF24)
val SuccessColor = Color(0xFF22C55E)
