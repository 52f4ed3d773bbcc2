/*
 * Callback that takes the finished banner bitmap, sets the banner crop URI to null, and starts the
 * upload in the given coroutine scope. The upload is done by saveGroupBanner, which receives every
 * state holder this class keeps.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.GroupBannerDto

internal class BannerBakedReceived(
    private val scope: CoroutineScope,
    private val cropUri: MutableState<Uri?>,
    private val ctx: Context,
    private val repo: AuthRepository,
    private val chatId: Long,
    private val imgBusy: MutableState<String?>,
    private val err: MutableState<String?>,
    private val banners: MutableState<List<GroupBannerDto>>,
    private val avatarUrl: MutableState<String?>,
    private val bannerUrl: MutableState<String?>,
    private val okMsg: MutableState<String?>,
) : (Bitmap) -> Unit {
    override fun invoke(baked: Bitmap) {
        // Set synchronously, before the coroutine starts, so the crop URI is already null while
        // the upload runs.
        cropUri.value = null
        scope.launch {
            saveGroupBanner(ctx, baked, repo, chatId, imgBusy, err, banners, avatarUrl, bannerUrl, okMsg)
        }
    }
}
