package ru.pelvevex.app.ui.qstory

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.provider.MediaStore

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers

import ru.pelvevex.app.R

internal suspend fun saveToGallery(
    ctx: Context,
    saving: MutableState<Boolean>,
    bakeFrame: (outWidth: Int) -> Bitmap,
    flyFrame: MutableState<Bitmap?>,
    notice: MutableState<String?>,
) {
    saving.value = true
    // Encoding and the MediaStore writes run on IO. runCatching turns any throw, including error()
    // when insert or openOutputStream returns null, into ok = false, so a notice is set on every
    // path.
    val ok = kotlinx.coroutines.withContext(Dispatchers.IO) {
        runCatching {
            val bmp = bakeFrame(1080)
            val name = "PelveVex_${System.currentTimeMillis()}.jpg"
            val cv = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, name)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                // RELATIVE_PATH exists only from API 29 (Q). Older versions omit it and get the
                // default images location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/PelveVex")
                }
            }
            val uri = ctx.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv)
                ?: error(ctx.getString(R.string.gallery_no_access))
            ctx.contentResolver.openOutputStream(uri)?.use {
                bmp.compress(Bitmap.CompressFormat.JPEG, 95, it)
            } ?: error(ctx.getString(R.string.media_write_failed))
            bmp.recycle()
        }.isSuccess
    }
    // Cleared on both success and failure, before the thumbnail bake.
    saving.value = false
    if (ok) {
        // A second, smaller bake happens only after a successful save. It runs on Default because
        // it is CPU work.
        val thumb = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Default) {
            bakeFrame(QStoryFlight.FLIGHT_W)
        }
        flyFrame.value = thumb
        notice.value = ctx.getString(R.string.qstory_saved_gallery)
    }
    else notice.value = ctx.getString(R.string.notice_save_failed)
}
