/*
 * Runs once the user confirms the avatar deletion. It hides the confirm dialog, then starts
 * DeleteGroupAvatarCoroutine on the given scope, passing along the image states it updates and the
 * message states it reports to.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.GroupBannerDto

internal class DeleteGroupAvatarAction(
    private val scope: CoroutineScope,
    private val confirmDeleteGroupAvatar: MutableState<Boolean>,
    private val repo: AuthRepository,
    private val chatId: Long,
    private val ctx: Context,
    private val avatarUrl: MutableState<String?>,
    private val bannerUrl: MutableState<String?>,
    private val banners: MutableState<List<GroupBannerDto>>,
    private val okMsg: MutableState<String?>,
    private val err: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The dialog closes before the request starts, so it is gone whether the delete succeeds
        // or fails. The outcome shows only through okMsg or err.
        confirmDeleteGroupAvatar.value = false
        scope.launch {
            DeleteGroupAvatarCoroutine(
                repo,
                chatId,
                ctx,
                avatarUrl,
                bannerUrl,
                banners,
                okMsg,
                err,
            ).invoke()
        }
    }
}
