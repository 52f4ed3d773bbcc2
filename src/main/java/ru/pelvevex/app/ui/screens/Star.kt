package ru.pelvevex.app.ui.screens

import androidx.compose.ui.graphics.Color

// Звезда: координаты, радиус, цвет, скорость и фаза.
internal data class Star(val x: Float, val y: Float, val r: Float, val color: Color, val speed: Float, val phase: Float)
