/*
 * Uploads a finished banner bitmap for a group chat and reports through Compose state. bakedToUri
 * turns the bitmap into a URI, addGroupBanner sends it, and on success refreshImages reloads the
 * images.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.GroupBannerDto

internal suspend fun saveGroupBanner(
    ctx: Context,
    baked: Bitmap,
    repo: AuthRepository,
    chatId: Long,
    imgBusy: MutableState<String?>,
    err: MutableState<String?>,
    banners: MutableState<List<GroupBannerDto>>,
    avatarUrl: MutableState<String?>,
    bannerUrl: MutableState<String?>,
    okMsg: MutableState<String?>,
) {
    // Marks the banner as busy for the whole call, and each return path resets the marker to null.
    imgBusy.value = "banner"
    val uri = bakedToUri(ctx, baked)
    // A null URI stops the save before any request is sent.
    if (uri == null) {
        err.value = ctx.getString(R.string.banner_frame_failed)
        imgBusy.value = null
        return
    }
    when (val r = repo.addGroupBanner(chatId, uri)) {
        is ApiResult.Ok -> {
            // The reply holds only URLs; the reload below brings the banners with their ids.
            refreshImages(repo, chatId, avatarUrl, bannerUrl, banners)
            okMsg.value = ctx.getString(R.string.notice_saved)
        }
        is ApiResult.Err -> err.value = r.message
    }
    // Reset after either result, so the busy marker is also cleared when the upload returns an
    // error.
    imgBusy.value = null
}
