/*
 * Sets the avatar crop URI to null, then calls startPick with the target "avatar" and the gallery
 * flag to begin a new avatar pick.
 */
package ru.pelvevex.app.ui.screens

import android.net.Uri
import androidx.compose.runtime.MutableState

internal class ClearAvatarCropAndPickAvatar(
    private val avatarCropUri: MutableState<Uri?>,
    private val pickTarget: MutableState<String?>,
    private val showGallery: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        avatarCropUri.value = null
        startPick(pickTarget, showGallery, "avatar")
    }
}
