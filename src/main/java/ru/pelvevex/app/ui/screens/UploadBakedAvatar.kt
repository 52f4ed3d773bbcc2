/*
 * Stores a rendered avatar bitmap as a temporary Uri, passes that Uri to the view model's upload,
 * and reports the result through the notice state.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.viewmodel.HomeViewModel

internal fun uploadBakedAvatar(
    ctx: Context,
    baked: Bitmap,
    meVm: HomeViewModel,
    avatarBusy: MutableState<Boolean>,
    notice: MutableState<String?>,
) {
    // The busy flag covers the conversion and the upload call, and it is cleared again when the
    // conversion returns null.
    avatarBusy.value = true
    val tmpUri = bakedToUri(ctx, baked)
    // A null Uri shows the failure banner, and no upload is started.
    notice.value = if (tmpUri == null) ctx.getString(R.string.banner_frame_failed)
        else { meVm.uploadAvatar(tmpUri); ctx.getString(R.string.notice_saved) }
    avatarBusy.value = false
}
