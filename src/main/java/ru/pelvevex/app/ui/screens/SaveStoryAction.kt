/*
 * Saves the current story's media to the gallery on the IO dispatcher, then reports through a
 * notice whether it worked and, on success, puts the returned frame into flyFrame.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.StoryDto

// Сохранение сторис в галерею; при успехе полученный кадр уходит в анимацию полёта.
internal class SaveStoryAction(
    private val current: StoryDto?,
    private val scope: CoroutineScope,
    private val highlightMenu: MutableState<Boolean>,
    private val saving: MutableState<Boolean>,
    private val ctx: Context,
    private val flyFrame: MutableState<Bitmap?>,
    private val notice: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        highlightMenu.value = false
        // With no current story the menu is still closed but nothing else happens.
        val st = current ?: return
        // The saving flag drops repeat taps until the running download finishes.
        if (saving.value) return
        saving.value = true
        scope.launch {
            val bitmap = withContext(Dispatchers.IO) {
                downloadStoryToGallery(ctx, st.mediaUrl, st.kind == "video")
            }
            // Reset before the result is checked, so a failed download also allows another try.
            saving.value = false
            if (bitmap != null) {
                flyFrame.value = bitmap
                notice.value = ctx.getString(if (st.kind == "video") R.string.qstory_video_saved else R.string.qstory_saved_gallery)
            } else notice.value = ctx.getString(R.string.notice_save_failed)
        }
    }
}
