/*
 * Click handler that moves banner b to the front of the list. It sends the whole new order to
 * reorderBanners, which receives the same shared states as the delete path.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.GroupBannerDto

/** Пункт меню баннера: поставить баннер первым и сохранить новый порядок. */
internal class SaveBannerOrderAction(
  private val b: GroupBannerDto,
  private val scope: CoroutineScope,
  private val menuBanner: MutableState<GroupBannerDto?>,
  private val banners: MutableState<List<GroupBannerDto>>,
  private val repo: AuthRepository,
  private val chatId: Long,
  private val imgBusy: MutableState<String?>,
  private val avatarUrl: MutableState<String?>,
  private val bannerUrl: MutableState<String?>,
  private val err: MutableState<String?>,
) : () -> Unit {
  override fun invoke() {
    menuBanner.value = null
    // b.id comes first, then the other ids in their current order: ids [3, 7, 9] with b.id 9 give
    // [9, 3, 7].
    val ids = listOf(b.id) + banners.value.filter { it.id != b.id }.map { it.id }
    scope.launch {
      reorderBanners(repo, chatId, ids, imgBusy, banners, avatarUrl, bannerUrl, err)
    }
  }
}
