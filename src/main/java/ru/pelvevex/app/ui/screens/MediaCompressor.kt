/*
 * MediaCompressor shrinks a video with Media3 Transformer. It reads the video's longer side on the
 * IO dispatcher and works out a uniform scale factor that never enlarges. It then starts an H.264
 * export into the cache dir on the main dispatcher. A suspendCancellableCoroutine turns the
 * listener callbacks into the result: the output file's Uri on completion, null on error.
 * Cancelling the coroutine cancels the export and deletes the partial file.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.effect.ScaleAndRotateTransformation
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/** Video re-encoding before upload (H.264, the longest side fitted into maxSide). */
object MediaCompressor {
    /** The compressed copy in cacheDir, or null when the export fails (the caller then sends the original). */
    suspend fun compressVideo(ctx: Context, uri: Uri, maxSide: Int): Uri? = withContext(Dispatchers.Main) {
        // A timestamped name in cacheDir; on success the file stays there and the caller gets its
        // Uri.
        val out = File(ctx.cacheDir, "vc_${System.currentTimeMillis()}.mp4")
        val longSide = withContext(Dispatchers.IO) { videoLongSide(ctx, uri) }
        // Example: a 1920x1080 clip with maxSide 1280 gives scale 0.667, so the output is
        // 1280x720. If the size is unknown, longSide is 0 and the scale stays 1, so the video is
        // only re-encoded.
        val scale = if (longSide > maxSide) maxSide.toFloat() / longSide else 1f
        suspendCancellableCoroutine { cont ->
            val t = Transformer.Builder(ctx)
                .setVideoMimeType(MimeTypes.VIDEO_H264)
                .addListener(object : Transformer.Listener {
                    override fun onCompleted(composition: Composition, exportResult: ExportResult) {
                        // The isActive guard keeps a callback that arrives after cancellation from
                        // resuming a finished continuation.
                        if (cont.isActive) cont.resume(Uri.fromFile(out))
                    }
                    override fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) {
                        // The partial output is removed before null is returned, so a failure
                        // leaves no file behind.
                        out.delete()
                        if (cont.isActive) cont.resume(null)
                    }
                })
                .build()
            // The same factor on both axes keeps the aspect ratio; the audio effect list is empty.
            val item = EditedMediaItem.Builder(MediaItem.fromUri(uri))
                .setEffects(Effects(emptyList(), listOf(ScaleAndRotateTransformation.Builder().setScale(scale, scale).build())))
                .build()
            // Registered before start, so a cancellation at any point after the export begins
            // stops it and removes the file.
            cont.invokeOnCancellation { t.cancel(); out.delete() }
            t.start(item, out.absolutePath)
        }
    }

    private fun videoLongSide(ctx: Context, uri: Uri): Int {
        val r = MediaMetadataRetriever()
        return try {
            r.setDataSource(ctx, uri)
            // Missing or non-numeric metadata counts as 0.
            val w = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0
            val h = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0
            // Taking the larger of width and height makes the result the same whether or not the
            // video carries a rotation.
            maxOf(w, h)
        } catch (e: Exception) {
            // Any failure to read the source yields 0, which the caller treats as no scaling.
            0
        } finally {
            // Errors from release are swallowed, so they cannot replace the value returned from
            // try or catch.
            try { r.release() } catch (e: Exception) { }
        }
    }
}
