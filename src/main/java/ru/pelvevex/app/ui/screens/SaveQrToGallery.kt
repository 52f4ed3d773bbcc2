/*
 * Saves a QR bitmap to the gallery under a timestamped PNG name, then shows a short toast
 * reporting success or failure.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import ru.pelvevex.app.R

internal suspend fun saveQrToGallery(context: Context, bitmap: Bitmap) {
  // The millisecond timestamp gives each save a distinct file name unless two saves land in the
  // same millisecond.
  val name = "pelvevex_qr_${System.currentTimeMillis()}.png"
  val ok = saveBitmapToGallery(context, bitmap, name)
  Toast.makeText(
    context,
    context.getString(if (ok) R.string.notice_qr_saved else R.string.notice_save_failed),
    Toast.LENGTH_SHORT,
  ).show()
}
