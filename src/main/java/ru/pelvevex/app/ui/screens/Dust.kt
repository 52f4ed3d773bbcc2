package ru.pelvevex.app.ui.screens

import androidx.compose.ui.graphics.Color

/** A single dust particle: position, radius, color and speed. */
data class Dust(val x: Float, val y: Float, val r: Float, val color: Color, val speed: Float)
