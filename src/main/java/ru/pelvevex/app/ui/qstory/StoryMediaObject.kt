package ru.pelvevex.app.ui.qstory

import android.graphics.Bitmap
import android.net.Uri

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Size

/** Фото/видео. Размер задаётся известным размером источника, вписанным в сцену. */
class StoryMediaObject(val uri: Uri, val isVideo: Boolean) : StoryObject() {
    /**
     * Zero means the size is not known yet; ready stays false until both sides are positive.
     */
    var sourceWidth by mutableStateOf(0)
    var sourceHeight by mutableStateOf(0)
    var bitmap by mutableStateOf<Bitmap?>(null)
    /** Полная длительность источника, мс (для видео). */
    var durationMs by mutableStateOf(0L)
    /** Выбранный фрагмент видео [trimStartMs, trimEndMs] — рабочий диапазон. */
    var trimStartMs by mutableStateOf(0L)
    var trimEndMs by mutableStateOf(0L)

    override val minScale: Float get() = 0.3f
    override val maxScale: Float get() = 6f

    /** Размер медиа в сцене: пропорции источника, вписанные в холст. */
    fun baseSize(canvas: Size): Size {
        val sw = sourceWidth; val sh = sourceHeight
        // An unknown source size falls back to the whole canvas.
        if (sw <= 0 || sh <= 0) return canvas
        // A 1080×1920 source on a 540×540 canvas gives k 0.28125 and a size of 303.75×540.
        val k = minOf(canvas.width / sw, canvas.height / sh)
        return Size(sw * k, sh * k)
    }

    val ready: Boolean get() = sourceWidth > 0 && sourceHeight > 0

    fun initTrim(durationMs: Long) {
        this.durationMs = durationMs
        // An already chosen range is kept; an empty one becomes 0 to the duration, capped at 60
        // 000 ms.
        if (trimEndMs <= trimStartMs) { trimStartMs = 0L; trimEndMs = minOf(durationMs, 60_000L) }
    }

    /**
     * True only for video whose range is non-empty and narrower than the whole source.
     */
    fun isTrimmed(): Boolean = isVideo && trimEndMs > trimStartMs && (trimStartMs > 0 || trimEndMs < durationMs)

    /** Фактическая длительность фрагмента. */
    val trimmedMs: Long get() = if (trimEndMs > trimStartMs) trimEndMs - trimStartMs else minOf(durationMs, 60_000L)
}
