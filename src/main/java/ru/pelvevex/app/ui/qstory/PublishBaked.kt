package ru.pelvevex.app.ui.qstory

import android.graphics.Bitmap
import android.net.Uri

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Публикация без видео: кадр запекается в фоне шириной 1080 и отдаётся в onPublish
 * вместе со своими размерами.
 */
internal suspend fun publishBaked(
    onPublish: (Bitmap?, Uri?, Int, Int, Boolean) -> Unit,
    bakeFrame: (Int) -> Bitmap,
    closeFriendsOnly: MutableState<Boolean>,
) {
    // Baking runs on Default, off the caller's thread; 1080 is the target width.
    val bmp = withContext(Dispatchers.Default) { bakeFrame(1080) }
    // Sizes are read from the bitmap, so they always match it.
    onPublish(bmp, null, bmp.width, bmp.height, closeFriendsOnly.value)
}
