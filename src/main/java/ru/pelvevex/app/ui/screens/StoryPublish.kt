/*
 * Uploads a story from one of three sources and reports the outcome through the notice state and
 * StoryUpload. A captured bitmap takes priority and is baked to a Uri. Otherwise mediaUri is sent
 * as a video, or existingUri as an image. On success the draft is cleared, StoriesBus is bumped
 * and the upload is marked done. On failure StoryUpload receives a block that repeats the same
 * upload.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiResult
import ru.pelvevex.app.data.auth.AuthRepository
import ru.pelvevex.app.data.auth.UploadScope
import ru.pelvevex.app.ui.qstory.StoryDraft
import ru.pelvevex.app.ui.qstory.StoryUpload

/** Публикация сторис с возможностью повтора при ошибке. */
suspend fun publishStory(
    mediaUri: Uri?,
    takenBitmap: Bitmap?,
    ctx: Context,
    existingUri: Uri?,
    storyRepo: AuthRepository,
    w: Int,
    h: Int,
    closeFriends: Boolean,
    setNotice: MutableState<String>
) {
        var u = mediaUri
        // isVideo holds only when mediaUri is the source, not when a baked bitmap replaces it.
        val isVideo = u != null && takenBitmap == null
        if (takenBitmap != null) {
            u = bakedToUri(ctx, takenBitmap)
        } else if (u == null) {
            u = existingUri
        }
        // Duration is read from the original mediaUri, not the baked Uri. Images always send 0.
        val durSec = if (isVideo && mediaUri != null) videoDurationSec(ctx, mediaUri) else 0
        val src = u
        if (src != null) {
            // Upload progress is forwarded to StoryUpload while this call suspends.
            when (val r = storyRepo.createStory(src, isVideo, w, h, durSec, closeFriends, onProgress = { StoryUpload.onUploadProgress(it) })) {
                is ApiResult.Ok -> {
                    StoryDraft.clear(ctx)
                    StoriesBus.bump()
                    StoryUpload.done()
                    setNotice.value = ctx.getString(if (closeFriends) R.string.story_sent_close_friends else R.string.story_published)
                }
                is ApiResult.Err -> {
                    val msg = r.message ?: ""
                    Log.w("PelveVex/story", "publish failed: $msg")
                    // A null or blank server message gives only the generic failure text.
                    // Otherwise the message is appended after a colon.
                    val errToast = if (msg.isBlank()) ctx.getString(R.string.story_publish_failed) else ctx.getString(R.string.story_publish_failed) + ": " + msg
                    setNotice.value = errToast
                    StoryUpload.failed(errToast) {
                        StoryUpload.startUploading()
                        // The retry reuses the src, size, duration and closeFriends values
                        // captured above. It runs on UploadScope.scope rather than this coroutine.
                        // A second failure passes no retry block.
                        UploadScope.scope.launch {
                            val r2 = storyRepo.createStory(src, isVideo, w, h, durSec, closeFriends, onProgress = { StoryUpload.onUploadProgress(it) })
                            if (r2 is ApiResult.Ok) {
                                StoryDraft.clear(ctx)
                                StoriesBus.bump()
                                StoryUpload.done()
                                setNotice.value = ctx.getString(R.string.story_published)
                            } else StoryUpload.failed(errToast)
                        }
                    }
                }
            }
        } else {
            // Reached when no Uri comes from the bitmap, mediaUri or existingUri.
            val errFrame = ctx.getString(R.string.frame_prepare_failed)
            setNotice.value = errFrame
            StoryUpload.failed(errFrame)
        }
}

/** Length of a video in whole seconds (rounded up), 0 when it can't be read. */
fun videoDurationSec(ctx: Context, uri: Uri): Int = runCatching {
    // Any exception while reading the source becomes 0 through runCatching. The finally block
    // releases the retriever first.
    val r = android.media.MediaMetadataRetriever()
    try {
        r.setDataSource(ctx, uri)
        // A missing or non-numeric duration counts as 0. For example, 1001 ms becomes (1001 + 999)
        // / 1000 = 2 seconds.
        val ms = r.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        ((ms + 999) / 1000).toInt()
    } finally { r.release() }
}.getOrDefault(0)
