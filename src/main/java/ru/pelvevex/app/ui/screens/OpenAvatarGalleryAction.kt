/*
 * Click handler that opens the avatar gallery by setting the shared visibility state to true; it
 * does not clear the flag.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

private class OpenAvatarGalleryAction(
    private val showAvatarGalleryState: MutableState<Boolean>,
) : Function0<Unit> {
  override operator fun invoke() {
                        showAvatarGalleryState.value = true
                    }
}
