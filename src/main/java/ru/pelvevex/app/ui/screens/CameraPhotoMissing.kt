/*
 * Takes a URI but ignores it: it turns the camera flag off and puts the banner_need_photo string
 * into the error state.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import ru.pelvevex.app.R

internal class CameraPhotoMissing(
    private val ctx: Context,
    private val showCamera: MutableState<Boolean>,
    private val err: MutableState<String?>,
) : (Uri) -> Unit {
    override fun invoke(it: Uri) {
        showCamera.value = false
        err.value = ctx.getString(R.string.banner_need_photo)
    }
}
