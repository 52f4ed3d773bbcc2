/*
 * Sets the banner crop URI to null, the same state that BannerBakedReceived clears before
 * uploading.
 */
package ru.pelvevex.app.ui.screens

import android.net.Uri
import androidx.compose.runtime.MutableState

internal class ClearBannerCrop(private val cropUri: MutableState<Uri?>) : () -> Unit {
    override fun invoke() {
        cropUri.value = null
    }
}
