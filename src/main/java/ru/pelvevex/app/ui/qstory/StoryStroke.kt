/*
 * One stroke: its brush, colour, fractional width, point list and whether the shape is filled.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.ui.geometry.Offset

class StoryStroke(
    val brush: StoryBrush,
    val color: Int,
    val widthFrac: Float,
    val points: MutableList<Offset> = mutableListOf(),
    /** Заливать ли форму. */
    val fill: Boolean = false,
)
