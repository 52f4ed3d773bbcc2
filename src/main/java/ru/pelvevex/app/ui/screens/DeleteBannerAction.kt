/*
 * Click handler that deletes banner b. It closes the menu, then launches deleteBanner in the
 * caller's scope with the shared list, image, busy and error states.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.GroupBannerDto

internal class DeleteBannerAction(
  private val scope: CoroutineScope,
  private val menuBanner: androidx.compose.runtime.MutableState<GroupBannerDto?>,
  private val repo: AuthRepository,
  private val chatId: Long,
  private val b: GroupBannerDto,
  private val imgBusy: MutableState<String?>,
  private val banners: MutableState<List<GroupBannerDto>>,
  private val avatarUrl: MutableState<String?>,
  private val bannerUrl: MutableState<String?>,
  private val err: MutableState<String?>,
) : () -> Unit {
  override fun invoke() {
    // The menu is cleared before launching, so it closes at once while the delete is still
    // running.
    menuBanner.value = null
    scope.launch {
      deleteBanner(repo, chatId, b, imgBusy, banners, avatarUrl, bannerUrl, err)
    }
  }
}
