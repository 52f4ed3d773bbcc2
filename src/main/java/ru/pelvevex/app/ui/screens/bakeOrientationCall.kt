package ru.pelvevex.app.ui.screens

import android.content.Context
import android.net.Uri

/**
 * A Uri missing from rotations is baked with rotation 0.
 */
private fun bakeOrientationCall(context: Context, uri: Uri, rotations: Map<Uri, Int>) =
    bakeOrientation(context, uri, rotations[uri] ?: 0)

/**
 * [uri] with its EXIF orientation and an extra [rot] degrees turned into the pixels, as a JPEG in
 * cacheDir; the original uri when nothing needs turning or the picture cannot be read.
 */
internal fun bakeOrientation(context: Context, uri: Uri, rot: Int): Uri = runCatching {
    val cr = context.contentResolver
    val exif = cr.openInputStream(uri)?.use { android.media.ExifInterface(it) }
    val exifDeg = when (exif?.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, 1)) {
        android.media.ExifInterface.ORIENTATION_ROTATE_90 -> 90
        android.media.ExifInterface.ORIENTATION_ROTATE_180 -> 180
        android.media.ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }
    val deg = (exifDeg + rot) % 360
    if (deg == 0) return@runCatching uri
    val src = cr.openInputStream(uri)?.use { android.graphics.BitmapFactory.decodeStream(it) } ?: return@runCatching uri
    val m = android.graphics.Matrix().apply { postRotate(deg.toFloat()) }
    val out = java.io.File(context.cacheDir, "baked_${System.currentTimeMillis()}.jpg")
    out.outputStream().use { android.graphics.Bitmap.createBitmap(src, 0, 0, src.width, src.height, m, true).compress(android.graphics.Bitmap.CompressFormat.JPEG, 92, it) }
    Uri.fromFile(out)
}.getOrDefault(uri)
