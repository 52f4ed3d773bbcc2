/*
 * Sets the avatar crop URI to null; no other shared state changes.
 */
package ru.pelvevex.app.ui.screens

import android.net.Uri
import androidx.compose.runtime.MutableState

internal class ClearAvatarCrop(private val avatarCropUri: MutableState<Uri?>) : () -> Unit {
    override fun invoke() {
        avatarCropUri.value = null
    }
}
