/*
 * Joins several video files into one re-encoded mp4 in the app cache and reports the result
 * through one callback. Each input is scaled to a shared height, the inputs are chained into a
 * single sequence, and a Transformer set for H.264 and AAC writes them to a timestamped file.
 * Whether setup fails or the export fails, the partial file is deleted and null is passed.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.effect.Presentation
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import java.io.File

@UnstableApi
object VideoNoteJoiner {
    /**
     * Склеивает N mp4-кружков в один mp4 через Media3 Transformer (цепочка
     * EditedMediaItem → единый H.264/AAC файл). Возвращает file:// Uri готового
     * mp4 либо null при ошибке.
     */
    fun join(
        context: Context,
        files: List<File>,
        heightPx: Int = 360,
        onDone: (Uri?) -> Unit,
    ) {
        // With an empty list, null is reported at once and Transformer is never built.
        if (files.isEmpty()) {
            onDone(null)
            return
        }
        val out = File(context.cacheDir, "vmsg_join_${System.currentTimeMillis()}.mp4")
        try {
            // createForHeight scales each clip to heightPx while keeping its aspect ratio, so
            // clips of different sizes all come out 360 pixels tall by default.
            val edited = files.map { f ->
                EditedMediaItem.Builder(MediaItem.fromUri(Uri.fromFile(f)))
                    .setEffects(
                        Effects(
                            emptyList(),
                            listOf(Presentation.createForHeight(heightPx)),
                        ),
                    )
                    .build()
            }
            // Items play back to back in list order.
            val sequence = EditedMediaItemSequence.Builder(edited).build()
            val composition = Composition.Builder(sequence).build()

            val transformer = Transformer.Builder(context)
                .setVideoMimeType(MimeTypes.VIDEO_H264)
                .setAudioMimeType(MimeTypes.AUDIO_AAC)
                .addListener(object : Transformer.Listener {
                    override fun onCompleted(
                        composition: Composition,
                        result: ExportResult,
                    ) {
                        onDone(Uri.fromFile(out))
                    }

                    override fun onError(
                        composition: Composition,
                        result: ExportResult,
                        exception: ExportException,
                    ) {
                        // runCatching keeps a failed delete from skipping the callback.
                        runCatching { out.delete() }
                        onDone(null)
                    }
                })
                .build()
            // start returns at once, and the result reaches onDone later through the listener.
            transformer.start(composition, out.absolutePath)
        } catch (_: Exception) {
            // This handles errors thrown while building or starting, and cleans up the same way as
            // onError.
            runCatching { out.delete() }
            onDone(null)
        }
    }
}
