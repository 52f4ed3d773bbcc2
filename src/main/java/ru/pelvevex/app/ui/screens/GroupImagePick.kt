package ru.pelvevex.app.ui.screens

import android.net.Uri
import androidx.compose.runtime.MutableState

/** Starts picking an image for [target] ("avatar" or "banner"): remembers the target and opens the gallery. */
internal fun startPick(pickTarget: MutableState<String?>, showGallery: MutableState<Boolean>, target: String) {
    pickTarget.value = target
    showGallery.value = true
}

/** Sends a picked photo to the crop editor of the current pick target. */
internal fun onPicked(pickTarget: MutableState<String?>, avatarCropUri: MutableState<Uri?>, cropUri: MutableState<Uri?>, uri: Uri) {
    if (pickTarget.value == "avatar") avatarCropUri.value = uri else cropUri.value = uri
}
