/*
 * Renders QStoryZoomControls for the given canvas state inside an animated visibility scope.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

@Composable
internal fun AnimatedVisibilityScope.QStoryZoomControlsSlot(
    state: StoryCanvasState,
) {
    QStoryZoomControls(state)
}
