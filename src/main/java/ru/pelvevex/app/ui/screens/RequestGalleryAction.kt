/*
 * Wraps StoryOverlay.requestGallery as a no-argument callback object.
 */
package ru.pelvevex.app.ui.screens

internal class RequestGalleryAction : Function0<Unit> {
    override fun invoke() {
        StoryOverlay.requestGallery()
    }
}
