/*
 * Wraps StoryOverlay.closeCamera as a no-argument callback object.
 */
package ru.pelvevex.app.ui.screens

internal class CloseCameraAction : Function0<Unit> {
    override fun invoke() {
        StoryOverlay.closeCamera()
    }
}
