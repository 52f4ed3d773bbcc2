/*
 * Saves a Story to the gallery through MediaStore, either as an MP4 baked with its overlay or as a
 * JPEG frame. Each path inserts a new entry named with the current millisecond time, placed under
 * Movies/PelveVex or Pictures/PelveVex on API 29 and up. It then writes the bytes inside
 * ctx.deleteOnFailure. Bake and write errors are caught into a boolean, which picks the notice
 * text, and only a successful save bakes a small frame into flyFrame.
 */
package ru.pelvevex.app.ui.qstory

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.screens.deleteOnFailure

/** Bakes the Story video with its overlay and saves it to the gallery (Movies/PelveVex on API 29+). */
internal suspend fun saveToGallery(
    ctx: Context,
    video: StoryMediaObject,
    canvasHeightPx: MutableState<Float>,
    canvasWidthPx: MutableState<Float>,
    state: StoryCanvasState,
    saving: MutableState<Boolean>,
    bakeFrame: (Int) -> Bitmap?,
    flyFrame: MutableState<Bitmap?>,
    notice: MutableState<String?>,
) {
    // Width is fixed at 720 px, and the height is rounded down to even: a 1080x1920 canvas gives
    // 720*1920/1080 = 1280, while a result of 1281.6 becomes 1281 and then 1280.
    val outW = 720
    // Even height, keeping the canvas aspect ratio.
    val outH = (outW * canvasHeightPx.value / canvasWidthPx.value).toInt().let { it / 2 * 2 }.coerceAtLeast(2)
    // A failed overlay render yields null, which is passed on to bakeStoryVideo, so the video bake
    // still runs.
    val overlay = withContext(Dispatchers.Default) {
        runCatching { renderVideoOverlay(state, outW, outH) }.getOrNull()
    }
    // Any exception from the bake becomes a result with no uri and a bakeErr code tagged "WRAP",
    // so ok ends up false and that code is shown.
    val bake = runCatching { bakeStoryVideo(ctx, video, outW, outH, overlay) }
        .getOrElse { e -> Log.w("PelveVex/bake", "save to gallery failed", e); VideoBakeResult(null, bakeErr("WRAP", e)) }
    // The overlay is recycled as soon as the bake returns, so it must not be used past this point.
    overlay?.recycle()
    // A null bake uri skips the copy and makes ok false.
    val ok = bake.uri?.let { uri ->
        withContext(Dispatchers.IO) {
            runCatching {
                val values = ContentValues().apply {
                    put(MediaStore.Video.Media.DISPLAY_NAME, "PelveVex_${System.currentTimeMillis()}.mp4")
                    put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/PelveVex")
                }
                val dst =
                    ctx.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                        ?: error(ctx.getString(R.string.gallery_no_access))
                ctx.deleteOnFailure(dst) {
                    // A null output or input stream raises an error with a localized message,
                    // which runCatching turns into false.
                    ctx.contentResolver.openOutputStream(dst)?.use { out ->
                        ctx.contentResolver.openInputStream(uri)?.use { it.copyTo(out) }
                            ?: error(ctx.getString(R.string.qstory_video_unreadable))
                    } ?: error(ctx.getString(R.string.media_write_failed))
                }
            }.isSuccess
        }
    } ?: false
    saving.value = false
    if (!ok) {
        // "?" stands in when the bake gave no error code, for example when only the copy failed.
        notice.value = ctx.getString(R.string.qstory_video_save_failed, bake.errorCode ?: "?")
        return
    }
    // Видео уже сохранено — кадр для заставки считаем после сохранения;
    // ошибка здесь лишь оставляет кадр пустым.
    flyFrame.value = withContext(Dispatchers.Default) { runCatching { bakeFrame(240) }.getOrNull() }
    notice.value = ctx.getString(R.string.qstory_video_saved_gallery)
}

internal suspend fun saveToGallery(
    ctx: Context,
    saving: MutableState<Boolean>,
    bakeFrame: (outWidth: Int) -> Bitmap,
    flyFrame: MutableState<Bitmap?>,
    notice: MutableState<String?>,
) {
    // This overload sets saving itself and bakes the 1080 px frame on the IO dispatcher, inside
    // the same runCatching as the write.
    saving.value = true
    val ok = kotlinx.coroutines.withContext(Dispatchers.IO) {
        runCatching {
            val bmp = bakeFrame(1080)
            val name = "PelveVex_${System.currentTimeMillis()}.jpg"
            val cv = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, name)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/PelveVex")
                }
            }
            val uri = ctx.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv)
                ?: error(ctx.getString(R.string.gallery_no_access))
            ctx.deleteOnFailure(uri) {
                ctx.contentResolver.openOutputStream(uri)?.use {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 95, it)
                } ?: error(ctx.getString(R.string.media_write_failed))
            }
            bmp.recycle()
        }.isSuccess
    }
    saving.value = false
    if (ok) {
        // This thumbnail bake sits outside runCatching, so an exception here reaches the caller
        // instead of becoming a notice.
        val thumb = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Default) {
            bakeFrame(QStoryFlight.FLIGHT_W)
        }
        flyFrame.value = thumb
        notice.value = ctx.getString(R.string.qstory_saved_gallery)
    }
    else notice.value = ctx.getString(R.string.notice_save_failed)
}
