/*
 * Builds the dropdown items for one banner's context menu. Each item gets an action object that
 * closes the menu and runs a repository call in the given scope. Both actions share the same
 * MutableState holders, so a reorder or delete updates the banner list, group images, busy marker
 * and error text that the screen reads.
 */
package ru.pelvevex.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.GroupBannerDto

/** Контекстное меню баннера (перемещение / удаление). */
internal class BannerMenuContent(
  private val i: Int,
  private val b: GroupBannerDto,
  private val scope: CoroutineScope,
  private val menuBanner: androidx.compose.runtime.MutableState<GroupBannerDto?>,
  private val banners: MutableState<List<GroupBannerDto>>,
  private val repo: AuthRepository,
  private val chatId: Long,
  private val imgBusy: MutableState<String?>,
  private val avatarUrl: MutableState<String?>,
  private val bannerUrl: MutableState<String?>,
  private val err: MutableState<String?>,
) {
  @Composable
  operator fun ColumnScope.invoke() {
    // The move-to-front item is skipped when i is zero or less, so it appears only when i is above
    // zero.
    if (i > 0) DropdownMenuItem(text = { Text("Перенести назад") }, onClick = SaveBannerOrderAction(b, scope, menuBanner, banners, repo, chatId, imgBusy, avatarUrl, bannerUrl, err))
    DropdownMenuItem(text = { Text("Удалить баннер", color = MaterialTheme.colorScheme.error) }, onClick = DeleteBannerAction(scope, menuBanner, repo, chatId, b, imgBusy, banners, avatarUrl, bannerUrl, err))
  }
}
