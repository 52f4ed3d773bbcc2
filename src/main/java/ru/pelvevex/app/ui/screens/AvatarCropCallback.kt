/*
 * Takes the cropped bitmap, clears the crop source at once, then in a coroutine on the given scope
 * writes the bitmap to a temporary Uri and uploads it for chatId. Shared MutableState objects
 * carry the outcome back to the caller: imgBusy brackets the work, okMsg or err reports the
 * result, and the image states are refreshed only after a successful upload.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.GroupBannerDto

// Runs once the cropped avatar is baked: closes the cropper, uploads the
// image and refreshes the group's avatar, banner and banner list.
class AvatarCropCallback(
    private val scope: CoroutineScope,
    private val avatarCropUri: MutableState<Uri?>,
    private val ctx: Context,
    private val repo: AuthRepository,
    private val chatId: Long,
    private val imgBusy: MutableState<String?>,
    private val err: MutableState<String?>,
    private val avatarUrl: MutableState<String?>,
    private val bannerUrl: MutableState<String?>,
    private val banners: MutableState<List<GroupBannerDto>>,
    private val okMsg: MutableState<String?>,
) : (android.graphics.Bitmap) -> Unit {

    override fun invoke(baked: android.graphics.Bitmap) {
        // Cleared synchronously, so the cropper is dismissed before the upload finishes.
        avatarCropUri.value = null
        scope.launch {
            imgBusy.value = "avatar"
            // A null Uri means the bitmap could not be written, and the upload is then skipped.
            val tmp = bakedToUri(ctx, baked)
            if (tmp != null) {
                when (val r = repo.uploadGroupImage(chatId, tmp, false)) {
                    is ApiResult.Ok -> {
                        refreshImages(repo, chatId, avatarUrl, bannerUrl, banners)
                        okMsg.value = ctx.getString(R.string.notice_saved)
                    }
                    is ApiResult.Err -> err.value = r.message
                }
            } else {
                err.value = ctx.getString(R.string.banner_frame_failed)
            }
            // Reached after either outcome.
            imgBusy.value = null
        }
    }
}
