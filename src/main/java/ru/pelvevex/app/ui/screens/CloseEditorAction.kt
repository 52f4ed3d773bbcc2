/*
 * Exposes StoryOverlay.closeEditor as one shared, file-private no-argument function object.
 */
package ru.pelvevex.app.ui.screens

private object CloseEditorAction : () -> Unit {
    override fun invoke() = StoryOverlay.closeEditor()
}
