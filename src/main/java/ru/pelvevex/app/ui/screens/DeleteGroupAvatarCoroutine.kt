/*
 * Deletes the group avatar through the repository and reflects the result in screen state. On
 * success it clears the avatar, calls refreshImages and posts a localized notice. On error it
 * posts the returned message.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.GroupBannerDto

internal class DeleteGroupAvatarCoroutine(
    private val repo: AuthRepository,
    private val chatId: Long,
    private val ctx: Context,
    private val avatarUrl: MutableState<String?>,
    private val bannerUrl: MutableState<String?>,
    private val banners: MutableState<List<GroupBannerDto>>,
    private val okMsg: MutableState<String?>,
    private val err: MutableState<String?>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        when (val r = repo.deleteGroupAvatar(chatId)) {
            is ApiResult.Ok -> {
                // The avatar is cleared before refreshImages is awaited, so the old avatar leaves
                // the UI without waiting for that call to return.
                avatarUrl.value = null
                refreshImages(repo, chatId, avatarUrl, bannerUrl, banners)
                okMsg.value = ctx.getString(R.string.notice_photo_deleted)
            }
            is ApiResult.Err -> err.value = r.message
        }
    }
}
