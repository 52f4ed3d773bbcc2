/*
 * Runs Compose vertical drag detection on this pointer scope, calling onDismiss for each
 * sufficiently downward drag step.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.gestures.detectVerticalDragGestures

internal suspend fun androidx.compose.ui.input.pointer.PointerInputScope.detectStoryViewerDismiss(
    onDismiss: () -> Unit
) {
    detectVerticalDragGestures(onVerticalDrag = StoryViewerDismissGesture(onDismiss))
}
