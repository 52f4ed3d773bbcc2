/*
 * Draws a filled, upward-pointing triangle that spans the whole draw area, in white at 90%
 * opacity.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.ui.graphics.Color

internal object StoryViewerTriangleCanvas : (androidx.compose.ui.graphics.drawscope.DrawScope) -> Unit {
    override fun invoke(canvas: androidx.compose.ui.graphics.drawscope.DrawScope) {
        // The vertices are bottom-left, top-centre and bottom-right. For example, a 20×10 area
        // gives (0,10), (10,0) and (20,10).
        val path = androidx.compose.ui.graphics.Path().apply {
            moveTo(0f, canvas.size.height)
            lineTo(canvas.size.width / 2f, 0f)
            lineTo(canvas.size.width, canvas.size.height)
            close()
        }
        canvas.drawPath(path, Color.White.copy(alpha = 0.9f))
    }
}
