/*
 * Saves a story's media to the gallery and reports the result through state. saveStoryToGallery
 * runs the blocking download on the IO dispatcher, then passes the returned frame to the fly
 * animation and chooses a notice by kind. downloadStoryToGallery fetches the bytes, inserts a
 * MediaStore entry, writes to it and builds a preview bitmap.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.StoryDto

private suspend fun saveStoryToGallery(story: StoryDto, ctx: Context, saving: MutableState<Boolean>, flyFrame: MutableState<Bitmap?>, notice: MutableState<String?>) {
        val saved = withContext(Dispatchers.IO) { downloadStoryToGallery(ctx, story.mediaUrl, story.kind == "video") }
        // Cleared before the branch, so both outcomes end the busy state.
        saving.value = false
        if (saved != null) {
            flyFrame.value = saved
            notice.value = if (story.kind == "video") ctx.getString(R.string.qstory_video_saved) else ctx.getString(R.string.qstory_saved_gallery)
        } else notice.value = ctx.getString(R.string.notice_save_failed)
    }

/**
 * Downloads a story's media into the gallery (Pictures/PelveVex or Movies/PelveVex) and returns a
 * frame of it for the fly animation; null when the download or the save fails. Runs blocking I/O.
 */
internal fun downloadStoryToGallery(ctx: Context, url: String, isVideo: Boolean): Bitmap? = try {
    // Relative paths are joined to ApiConfig.baseUrl without their leading slashes; for example,
    // "/media/a.jpg" becomes baseUrl + "media/a.jpg".
    val full = if (url.startsWith("http")) url else ru.pelvevex.app.data.auth.ApiConfig.baseUrl + url.trimStart('/')
    // The whole file is held in memory, so one byte array serves both the write and the image
    // decode.
    val bytes = java.net.URL(full).openStream().use { it.readBytes() }
    val values = android.content.ContentValues().apply {
        put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, "story_${System.currentTimeMillis()}" + if (isVideo) ".mp4" else ".jpg")
        put(android.provider.MediaStore.MediaColumns.MIME_TYPE, if (isVideo) "video/mp4" else "image/jpeg")
        put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, if (isVideo) "Movies/PelveVex" else "Pictures/PelveVex")
    }
    val collection = if (isVideo) android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    else android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    val uri = ctx.contentResolver.insert(collection, values)
    val out = uri?.let { ctx.contentResolver.openOutputStream(it) }
    // If the row was inserted but no stream opened, the empty entry is deleted before returning
    // null.
    if (uri == null || out == null) { uri?.let { ctx.contentResolver.delete(it, null, null) }; null }
    else {
        ctx.deleteOnFailure(uri) { out.use { it.write(bytes) } }
        if (!isVideo) android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        else android.media.MediaMetadataRetriever().run {
            try { setDataSource(ctx, uri); getFrameAtTime(0) } finally { release() }
        } ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }
} catch (e: Exception) {
    null
}
