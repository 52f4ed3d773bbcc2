package ru.pelvevex.app.ui.screens

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.StoryDto

private suspend fun saveStoryToGallery(story: StoryDto, ctx: Context, saving: MutableState<Boolean>, flyFrame: MutableState<Bitmap?>, notice: MutableState<String?>) {
        // The download runs on IO; a null result means the save failed.
        val saved = withContext(Dispatchers.IO) { downloadStoryToGallery(ctx, story.mediaUrl, story.kind == "video") }
        // Cleared before branching, so the flag resets on success and failure alike.
        saving.value = false
        if (saved != null) {
            flyFrame.value = saved
            notice.value = if (story.kind == "video") ctx.getString(R.string.qstory_video_saved) else ctx.getString(R.string.qstory_saved_gallery)
        } else notice.value = ctx.getString(R.string.notice_save_failed)
    }
