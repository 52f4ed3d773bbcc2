/*
 * Bakes a story video object into an mp4 in the app cache directory with Media3 Transformer,
 * applying scale-to-fit, a placement matrix and an optional static bitmap overlay. bakeStoryVideo
 * runs on the main thread and calls bakeAttempt up to three times, each with fewer options than
 * the last: a fixed bitrate, then the default encoder, then trimming only. Each attempt suspends
 * until the Transformer listener or a start failure resumes it with a uri or an error code from
 * bakeErr. Cancelling stops progress polling and cancels the export on the main looper.
 * objectTransformation turns the object's rotation, scale and center into an NDC matrix.
 */
package ru.pelvevex.app.ui.qstory

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.annotation.OptIn
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.effect.BitmapOverlay
import androidx.media3.effect.MatrixTransformation
import androidx.media3.effect.OverlayEffect
import androidx.media3.effect.TextureOverlay
import androidx.media3.effect.Presentation
import androidx.media3.transformer.Composition
import androidx.media3.transformer.DefaultEncoderFactory
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import androidx.media3.transformer.VideoEncoderSettings

import com.google.common.collect.ImmutableList

import java.io.File

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Bits per second, so 2,500,000 is 2.5 Mbit/s; requested only when limitBitrate is true.
 */
private const val STORY_VIDEO_BITRATE = 2500000

/**
 * Запекает видео-объект истории в mp4 с эффектами и оверлеем.
 * Попытки идут по очереди, пока одна не даст uri; иначе возвращается код последней ошибки.
 */
@OptIn(UnstableApi::class)
suspend fun bakeStoryVideo(
    ctx: Context, video: StoryMediaObject,
    outW: Int, outH: Int, overlay: Bitmap?,
    onProgress: ((Float) -> Unit)? = null,
): VideoBakeResult = withContext(Dispatchers.Main) {
    // Any failure other than cancellation becomes a result with the BAKE prefix, so the fallback
    // chain below can go on to the next attempt.
    suspend fun attempt(
        ov: Bitmap?, limitBitrate: Boolean, plainTrim: Boolean = false,
    ): VideoBakeResult = try {
        bakeAttempt(ctx, video, outW, outH, ov, limitBitrate, onProgress, plainTrim)
    } catch (ce: CancellationException) {
        // Rethrown so a cancelled caller ends the whole chain instead of getting an error result.
        throw ce
    } catch (t: Throwable) {
        Log.w("PelveVex/bake", "attempt failed", t)
        VideoBakeResult(uri = null, errorCode = bakeErr("BAKE", t))
    }

    // Первая попытка: все эффекты и битрейт 2.5 Мбит/с.
    val r = attempt(overlay, limitBitrate = true)
    if (r.uri != null) return@withContext r
    // Совместимость: без явного битрейта.
    val r1b = attempt(overlay, limitBitrate = false)
    if (r1b.uri != null) return@withContext r1b
    // Последний шанс: если есть обрезка — только обрезка БЕЗ эффектов и оверлея.
    if (video.trimEndMs > video.trimStartMs) {
        val r3 = attempt(null, limitBitrate = false, plainTrim = true)
        // The trim-only file still has a uri, but the NOFX code tells the caller that effects and
        // overlay were dropped.
        if (r3.uri != null) return@withContext r3.copy(errorCode = "NOFX")
    }
    // The second attempt's code wins, and the first attempt's code is used only if that one is
    // null; the trim-only attempt's error is not reported.
    VideoBakeResult(uri = null, errorCode = r1b.errorCode ?: r.errorCode)
}

/** Код ошибки вида `PREFIX:ИмяКласса сообщение` (сообщение не длиннее 90 символов). */
fun bakeErr(prefix: String, e: Throwable): String =
    prefix + ":" + e.javaClass.simpleName + (e.message?.let { " " + it.take(90) } ?: "")

/**
 * Each call writes to a new cache file named from the current time in milliseconds and deletes it
 * on export or start errors.
 */
@OptIn(UnstableApi::class)
private suspend fun bakeAttempt(
    ctx: Context, video: StoryMediaObject,
    outW: Int, outH: Int, overlay: Bitmap?,
    limitBitrate: Boolean,
    onProgress: ((Float) -> Unit)? = null,
    plainTrim: Boolean = false,
): VideoBakeResult = suspendCancellableCoroutine { cont ->
    val out = File(ctx.cacheDir, "story_baked_" + System.currentTimeMillis() + ".mp4")
    // Stays null without a progress callback, so cancellation then has no polling to stop.
    var stopProgressPolling: (() -> Unit)? = null
    val transformer = try {
        Transformer.Builder(ctx)
            .setVideoMimeType(MimeTypes.VIDEO_H264)
            .setAudioMimeType(MimeTypes.AUDIO_AAC)
            .apply {
                // Without limitBitrate the default encoder factory picks the bitrate.
                if (limitBitrate) setEncoderFactory(
                    DefaultEncoderFactory.Builder(ctx)
                        .setRequestedVideoEncoderSettings(
                            VideoEncoderSettings.Builder().setBitrate(STORY_VIDEO_BITRATE).build()
                        ).build()
                )
            }
            .addListener(object : Transformer.Listener {
                override fun onCompleted(composition: Composition, result: ExportResult) {
                    // The isActive check lets only the first outcome resume; a later callback
                    // after cancellation or a start error is ignored.
                    if (cont.isActive) cont.resume(VideoBakeResult(uri = Uri.fromFile(out)))
                }
                override fun onError(composition: Composition, result: ExportResult, e: ExportException) {
                    // Drops the partial output so failed attempts leave no file behind.
                    runCatching { out.delete() }
                    Log.w("PelveVex/bake", "export error", e)
                    // The prefix carries the numeric export error code, e.g. code N gives
                    // "EN:ExportException <message>".
                    if (cont.isActive) cont.resume(VideoBakeResult(uri = null, errorCode = bakeErr("E" + e.errorCode.toString(), e)))
                }
            })
            .build()
    } catch (e: Throwable) {
        // Returns at once, so no polling task or cancellation handler is registered for a
        // transformer that was never built.
        cont.resume(VideoBakeResult(uri = null, errorCode = bakeErr("INIT", e)))
        return@suspendCancellableCoroutine
    }

    try {
        // plainTrim — только обрезка, без видеоэффектов.
        val effects: List<Effect> = if (plainTrim) emptyList() else buildList {
            // Fits the source into outW x outH first, so the matrix that follows works in
            // output-frame NDC.
            add(Presentation.createForWidthAndHeight(outW, outH, Presentation.LAYOUT_SCALE_TO_FIT))
            add(objectTransformation(video, outW, outH))
            // Added after the placement matrix, so the overlay is drawn on top and is not moved by
            // it.
            if (overlay != null) add(
                OverlayEffect(
                    ImmutableList.of<TextureOverlay>(
                        BitmapOverlay.createStaticBitmapOverlay(overlay)
                    )
                )
            )
        }
        // TRIM: обрезка [trimStartMs..trimEndMs], если задана.
        val clippedItem = if (video.trimEndMs > video.trimStartMs) {
            // Clipping applies only when end is strictly after start; equal values, such as both
            // zero, export the whole source.
            MediaItem.Builder()
                .setUri(video.uri)
                .setClippingConfiguration(
                    MediaItem.ClippingConfiguration.Builder()
                        .setStartPositionMs(video.trimStartMs)
                        .setEndPositionMs(video.trimEndMs)
                        .build()
                )
                .build()
        } else MediaItem.fromUri(video.uri)
        // The first list holds audio processors (none), the second holds the video effects.
        val edited = EditedMediaItem.Builder(clippedItem)
            .setEffects(Effects(emptyList(), effects))
            .build()
        // Returns without waiting; the outcome arrives through the listener.
        transformer.start(edited, out.absolutePath)
        // Опрос прогресса раз в 250 мс, пока корутина активна.
        if (onProgress != null) {
            val mainHandler = Handler(Looper.getMainLooper())
            val holder = ProgressHolder()
            val pollTask = object : Runnable {
                override fun run() {
                    if (!cont.isActive) return
                    // A getProgress failure becomes null and that tick is skipped.
                    val state = runCatching { transformer.getProgress(holder) }.getOrNull()
                    if (state == Transformer.PROGRESS_STATE_AVAILABLE) {
                        // Progress 0..100 maps to 0..1, e.g. 40 gives 0.4.
                        onProgress(holder.progress / 100f)
                    }
                    // Re-posts itself every 250 ms; the chain ends once the coroutine is no longer
                    // active.
                    mainHandler.postDelayed(this, 250)
                }
            }
            mainHandler.post(pollTask)
            stopProgressPolling = { mainHandler.removeCallbacks(pollTask) }
        }
    } catch (e: Throwable) {
        runCatching { out.delete() }
        Log.w("PelveVex/bake", "transformer start failed", e)
        // Covers effect building, start and polling setup; the guard avoids a second resume.
        if (cont.isActive) cont.resume(VideoBakeResult(uri = null, errorCode = bakeErr("START", e)))
    }
    // Registered after start so it can cancel the running export; Transformer is called on the
    // main looper it was built on.
    cont.invokeOnCancellation {
        stopProgressPolling?.invoke()
        Handler(Looper.getMainLooper()).post {
            runCatching { transformer.cancel() }
        }
    }
}

/**
 * Матрица положения объекта в кадре: поворот, масштаб и сдвиг центра
 * в координатах NDC [-1,1] (y вверх) с учётом соотношения сторон кадра.
 */
@OptIn(UnstableApi::class)
private fun objectTransformation(obj: StoryObject, outW: Int, outH: Int): MatrixTransformation {
    // Frame aspect ratio, falling back to 1 when outH is 0 to avoid dividing by zero.
    val r = if (outH > 0) outW.toFloat() / outH.toFloat() else 1f
    val m = Matrix()
    m.postScale(1f, 1f / r)                          // к квадратным координатам перед поворотом
    m.postRotate(-obj.rotation)                      // NDC поворот по часовой = -deg
    m.postScale(1f, r)                               // обратно к соотношению сторон кадра
    m.postScale(obj.scale, obj.scale)
    // E.g. center (0.75, 0.25) gives tx = 0.5 and ty = 0.5, right and up of the frame center.
    val tx = (obj.center.x - 0.5f) * 2f             // центр 0.5 → NDC 0
    val ty = -(obj.center.y - 0.5f) * 2f            // экранный y вниз → NDC y вверх
    m.postTranslate(tx, ty)
    // The same matrix is returned for every timestamp, so placement is static over the clip.
    return MatrixTransformation { _: Long -> m }
}
