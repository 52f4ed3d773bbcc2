/*
 * Deletes one banner through the repository and, on success, stores the returned list and reloads
 * the group images.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.GroupBannerDto

/** Удалить баннер, затем обновить список баннеров и изображения группы. */
internal suspend fun deleteBanner(
  repo: AuthRepository,
  chatId: Long,
  b: GroupBannerDto,
  imgBusy: MutableState<String?>,
  banners: MutableState<List<GroupBannerDto>>,
  avatarUrl: MutableState<String?>,
  bannerUrl: MutableState<String?>,
  err: MutableState<String?>,
) {
  // The "banner" busy marker stays set through both the delete and the image refresh, and is
  // cleared afterwards on both the Ok and Err paths.
  imgBusy.value = "banner"
  when (val r = repo.deleteGroupBanner(chatId, b.id)) {
    is ApiResult.Ok -> {
      banners.value = r.data
      refreshImages(repo, chatId, avatarUrl, bannerUrl, banners)
    }
    is ApiResult.Err -> err.value = r.message
  }
  imgBusy.value = null
}
