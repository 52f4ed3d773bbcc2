package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.Composable

/**
 * Renders StoryOverlay.editor (new highlight / edit highlight) over the app, in the NavHost root
 * next to StoryViewerScreen; a save bumps HighlightsBus so the profile rows reload.
 */
@Composable
fun HighlightEditorOverlay() {
    val mode = StoryOverlay.editor ?: return
    HighlightEditorScreen(mode = mode, onClose = { StoryOverlay.closeEditor() }, onSaved = BumpHighlightsAction)
}
