package ru.pelvevex.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.effect.Presentation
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
        val out = File(ctx.cacheDir, "vc_${System.currentTimeMillis()}.mp4")
        suspendCancellableCoroutine { cont ->
            val t = Transformer.Builder(ctx)
                .setVideoMimeType(MimeTypes.VIDEO_H264)
                .addListener(object : Transformer.Listener {
                    override fun onCompleted(composition: Composition, exportResult: ExportResult) {
                        if (cont.isActive) cont.resume(Uri.fromFile(out))
                    }
                    override fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) {
                        out.delete()
                        if (cont.isActive) cont.resume(null)
                    }
                })
                .build()
            val item = EditedMediaItem.Builder(MediaItem.fromUri(uri))
                .setEffects(Effects(emptyList(), listOf(Presentation.createForWidthAndHeight(maxSide, maxSide, Presentation.LAYOUT_SCALE_TO_FIT))))
                .build()
            cont.invokeOnCancellation { t.cancel(); out.delete() }
            t.start(item, out.absolutePath)
        }
    }
}
