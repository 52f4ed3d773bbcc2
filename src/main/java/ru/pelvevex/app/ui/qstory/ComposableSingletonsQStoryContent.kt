/*
 * Draws two gradient bands inside a full-size box within an animated-visibility scope: a short
 * dark fade down from the top edge and a taller one rising from the bottom. Both span the full
 * width and leave the middle of the story clear.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Dark scrims at the top and bottom of the story so overlaid controls stay readable.
internal val qStoryScrimOverlay: @Composable AnimatedVisibilityScope.() -> Unit = {
    Box(modifier = Modifier.fillMaxSize()) {
        // Top band is 140 dp tall and fades from 45% black at the top edge to transparent at its
        // lower edge.
        Box(
            modifier = Modifier.fillMaxWidth()
                .height(140.dp)
                .align(Alignment.TopCenter)
                .background(brush = Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.45f), Color.Transparent)))
        )
        // Bottom band is 220 dp tall with three stops: clear at its top, 32% black midway and 68%
        // black at the bottom, so it ends darker than the top band.
        Box(
            modifier = Modifier.fillMaxWidth()
                .height(220.dp)
                .align(Alignment.BottomCenter)
                .background(brush = Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.32f), Color.Black.copy(alpha = 0.68f))))
        )
    }
}
