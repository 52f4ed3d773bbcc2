package ru.pelvevex.app.ui.qstory

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.pelvevex.app.R

/**
 * Видео основа: оверлей рендерится в фоне и запекается в видео. Если запечь не удалось,
 * триммед-видео помечается как неудачная публикация, иначе публикуется исходник.
 */
internal suspend fun publishVideo(
    ctx: Context,
    video: StoryMediaObject,
    onPublish: (Bitmap?, Uri?, Int, Int, Boolean) -> Unit,
    canvasHeightPx: MutableState<Int>,
    canvasWidthPx: MutableState<Int>,
    state: StoryCanvasState,
    preparing: MutableState<Boolean>,
    notice: MutableState<String?>,
    closeFriendsOnly: MutableState<Boolean>,
) {
    // Ширина 720; высоту считаем из реального соотношения холста, округляя до чётного (не меньше 2).
    val outW = 720
    // Example: canvas 1080x1920 gives 720*1920/1080 = 1280. An odd result drops by one, since
    // encoders expect even sizes.
    val outH = ((outW.toFloat() * canvasHeightPx.value / canvasWidthPx.value).toInt() / 2 * 2).coerceAtLeast(2)
    // A failed overlay render becomes null instead of aborting the publish.
    val overlay = withContext(Dispatchers.Default) { runCatching { renderVideoOverlay(state, outW, outH) }.getOrNull() }
    val result = try {
        bakeStoryVideo(ctx, video, outW, outH, overlay) { f -> StoryUpload.onPrepareProgress(f) }
    } catch (e: Throwable) {
        Log.w("PelveVex/bake", "prepare failed", e)
        // Any failure becomes a result without a uri, handled below.
        VideoBakeResult(null, bakeErr("WRAP", e))
    } finally {
        // This runs on success and failure alike.
        overlay?.recycle()
        preparing.value = false
    }
    when {
        result.uri == null -> {
            notice.value = ctx.getString(R.string.qstory_overlay_failed, result.errorCode ?: "?")
            // A trimmed video has no usable source fallback, so publishing is reported failed.
            if (video.isTrimmed()) StoryUpload.failed(ctx.getString(R.string.story_publish_failed))
            else onPublish(null, video.uri, video.sourceWidth, video.sourceHeight, closeFriendsOnly.value)
        }
        // NOFX still carries a uri, but with source dimensions, not outW/outH.
        result.errorCode == "NOFX" -> {
            // предупреждаем, но публикуем полученный результат с исходными размерами
            notice.value = ctx.getString(R.string.qstory_overlay_failed, "NOFX")
            onPublish(null, result.uri, video.sourceWidth, video.sourceHeight, closeFriendsOnly.value)
        }
        else -> onPublish(null, result.uri, outW, outH, closeFriendsOnly.value)
    }
}
