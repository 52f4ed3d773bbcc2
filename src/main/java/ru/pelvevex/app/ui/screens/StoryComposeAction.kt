/*
 * Wraps StoryOverlay.compose as a callback that takes a media Uri and a video flag.
 */
package ru.pelvevex.app.ui.screens

import android.net.Uri

internal class StoryComposeAction : Function2<Uri, Boolean, Unit> {
    override fun invoke(uri: Uri, isVideo: Boolean) {
        StoryOverlay.compose(uri, isVideo)
    }
}
