/*
 * Banner counterpart of ClearAvatarCropAndPickAvatar: sets the banner crop URI to null, then calls
 * startPick with the target "banner" and the gallery flag.
 */
package ru.pelvevex.app.ui.screens

import android.net.Uri
import androidx.compose.runtime.MutableState

internal class ClearCropAndPickBanner(
    private val cropUri: MutableState<Uri?>,
    private val pickTarget: MutableState<String?>,
    private val showGallery: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        cropUri.value = null
        startPick(pickTarget, showGallery, "banner")
    }
}
