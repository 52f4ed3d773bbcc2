/*
 * Gallery callback: turns the gallery flag off, then passes one picked URI to onPicked, which
 * routes it by the pick target and both crop URI states. If there is no such URI, it sets an error
 * instead.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import ru.pelvevex.app.R

internal class GalleryItemsPicked(
    private val ctx: Context,
    private val showGallery: MutableState<Boolean>,
    private val pickTarget: MutableState<String?>,
    private val avatarCropUri: MutableState<Uri?>,
    private val cropUri: MutableState<Uri?>,
    private val err: MutableState<String?>,
) : (List<Pair<Uri, Boolean>>) -> Unit {
    override fun invoke(items: List<Pair<Uri, Boolean>>) {
        showGallery.value = false
        // Only the first item whose flag is off is taken.
        val pick = items.firstOrNull { !it.second }
        if (pick != null) {
            onPicked(pickTarget, avatarCropUri, cropUri, pick.first)
        } else {
            err.value = ctx.getString(R.string.banner_pick_photo)
        }
    }
}
