/*
 * Paints a circular hue swatch: a sweep gradient over HUE_STOPS fills the circle, then a
 * translucent black disc covers all but a 7dp outer band, and a white outline finishes the edge.
 */
package ru.pelvevex.app.ui.components

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

private object QPaletteCanvasDraw : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            drawCircle(brush = Brush.sweepGradient(HUE_STOPS))
            drawCircle(
                // darkened inner disc
                Color.Black.copy(alpha = 0.45f),
                radius = size.minDimension / 2f - 7.dp.toPx()
            )
            // The radius is inset by half the 1.5dp stroke width, so the outline stays inside the
            // bounds.
            drawCircle(
                Color.White,
                radius = size.minDimension / 2f - 0.75f.dp.toPx(),
                style = Stroke(width = 1.5f.dp.toPx())
            )
        }
    }
}
