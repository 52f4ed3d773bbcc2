/*
 * Converts the edited bitmap to a URI and starts the avatar upload when that works, then posts
 * either the failure message or the saved message to the toast state.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.viewmodel.HomeViewModel

suspend fun saveAvatar(ctx: Context, baked: Bitmap, meVm: HomeViewModel, toast: MutableState<String?>) {
    val uri = bakedToUri(ctx, baked)
    val msg = if (uri == null) {
        ctx.getString(R.string.banner_frame_failed)
    } else {
        meVm.uploadAvatar(uri)
        ctx.getString(R.string.notice_saved)
    }
    toast.value = msg
}
