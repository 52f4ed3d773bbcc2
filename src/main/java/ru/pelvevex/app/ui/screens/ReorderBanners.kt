/*
 * Sends a new banner order for a chat to the repository and applies the result to the screen
 * state, or records the error message.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.GroupBannerDto

internal suspend fun reorderBanners(
    repo: AuthRepository,
    chatId: Long,
    ids: List<Long>,
    imgBusy: MutableState<String?>,
    banners: MutableState<List<GroupBannerDto>>,
    avatarUrl: MutableState<String?>,
    bannerUrl: MutableState<String?>,
    err: MutableState<String?>,
) {
    // Flags banner work as in progress while the request runs.
    imgBusy.value = "banner"
    val result = repo.reorderGroupBanners(chatId, ids)
    if (result is ApiResult.Ok) {
        // The returned list replaces the local banners before the images are refreshed.
        banners.value = result.data
        refreshImages(repo, chatId, avatarUrl, bannerUrl, banners)
    } else if (result is ApiResult.Err) {
        err.value = result.message
    }
    // The busy flag is reset whatever the result was.
    imgBusy.value = null
}
