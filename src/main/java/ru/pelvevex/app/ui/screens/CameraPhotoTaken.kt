/*
 * Camera callback: turns the camera flag off, then passes the URI to onPicked with the pick target
 * and both crop URI states, as GalleryItemsPicked does.
 */
package ru.pelvevex.app.ui.screens

import android.net.Uri
import androidx.compose.runtime.MutableState

internal class CameraPhotoTaken(
    private val showCamera: MutableState<Boolean>,
    private val pickTarget: MutableState<String?>,
    private val avatarCropUri: MutableState<Uri?>,
    private val cropUri: MutableState<Uri?>,
) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        showCamera.value = false
        onPicked(pickTarget, avatarCropUri, cropUri, uri)
    }
}
