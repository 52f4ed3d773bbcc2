/*
 * Wraps StoryOverlay.closeComposer as a no-argument callback object.
 */
package ru.pelvevex.app.ui.screens

internal class CloseComposerAction : Function0<Unit> {
    override fun invoke() {
        StoryOverlay.closeComposer()
    }
}
