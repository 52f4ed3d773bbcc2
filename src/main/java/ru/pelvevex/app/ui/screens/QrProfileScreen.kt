/*
 * Shows the QR code of the user's own profile link on a pager, with one colour scheme per page.
 * Each page makes its bitmap off the main thread with produceState and also stores it in `bitmaps`
 * under its page index. Save and share read the current page's entry from that map and do nothing
 * if it is not ready yet. Copying the @id sets `notice`, which PelvevexNotice shows until its
 * callback clears it. makeQr, saveBitmapToGallery and shareBitmap are standalone helpers for
 * encoding, writing to MediaStore and sending through a chooser.
 */
package ru.pelvevex.app.ui.screens

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.provider.MediaStore
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.components.PelvevexNotice
import ru.pelvevex.app.ui.theme.LocalPelvevexColors
import java.io.File
import kotlin.math.abs

/** The colour schemes of the QR card, one pager page each. */
internal val QR_SCHEMES = listOf(
    QrScheme(labelRes = null, labelRaw = "Classic", fg = Color(0xFF111111), bg = Color.White),
    QrScheme(labelRes = null, labelRaw = "PelveVex", fg = Color(0xFF3D7BFF), bg = Color.White, fg2 = Color(0xFFE8457C)),
    QrScheme(labelRes = null, labelRaw = "Night", fg = Color.White, bg = Color(0xFF15151C)),
)

/** The public link of a profile; the app opens `/u/<id>` links itself. */
internal fun profileLink(id: String) = "https://link.example/u/$id"

/** Encodes [link] into a [size]×[size] QR bitmap in the colours of [sc]; with fg2 the dots fade from fg (top) to fg2. */
internal fun makeQr(ctx: Context, link: String, size: Int, sc: QrScheme): Bitmap {
    // In ZXing, MARGIN counts modules, so this is a one-module quiet zone; level M can recover
    // about 15% of damaged codewords.
    val hints = mapOf(EncodeHintType.MARGIN to 1, EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M)
    // The matrix is scaled to size×size, so each cell maps to one bitmap pixel.
    val m = QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, size, size, hints)
    val bg = sc.bg.toArgb()
    // A single row-major buffer, where pixel (x, y) is at y*size + x.
    val px = IntArray(size * size)
    for (y in 0 until size) {
        // The colour is blended per row by t = y/size, which never reaches 1, so the last row is
        // just short of fg2. With size 400, row 200 is an even mix. Without fg2 every row uses fg.
        val fg = (sc.fg2?.let { lerp(sc.fg, it, y / size.toFloat()) } ?: sc.fg).toArgb()
        // true marks a dark module.
        for (x in 0 until size) px[y * size + x] = if (m[x, y]) fg else bg
    }
    return Bitmap.createBitmap(px, size, size, Bitmap.Config.ARGB_8888)
}

/** Writes [bitmap] as a PNG into Pictures/PelveVex; false when the gallery refused it. */
internal suspend fun saveBitmapToGallery(context: Context, bitmap: Bitmap, name: String): Boolean = withContext(Dispatchers.IO) {
    // Any exception, including the error() calls below, becomes false through getOrDefault.
    runCatching {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            // RELATIVE_PATH exists only from Android Q, so older versions get MediaStore's default
            // location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/PelveVex")
        }
        // A null URI from insert is turned into an exception, so the result is false.
        val dst = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: error("no uri")
        // compress's Boolean is the result. A null output stream throws, and use closes the stream
        // after writing.
        context.deleteOnFailure(dst) { context.contentResolver.openOutputStream(dst)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } ?: error("no stream") }
    }.getOrDefault(false)
}

/** Shares [b] as a PNG from the cache (FileProvider) with [text] alongside. */
internal fun Context.shareBitmap(b: Bitmap, text: String) {
    // The timestamp gives each share its own file in the cache dir; the file is not deleted here.
    val f = File(cacheDir, "share_${System.currentTimeMillis()}.png")
    f.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    // The authority must match a FileProvider declared with "$packageName.fileprovider", or
    // getUriForFile throws.
    val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", f)
    // The read grant lets the receiving app open the content URI.
    val send = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
        .putExtra(Intent.EXTRA_TEXT, text).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // NEW_TASK lets this start from a Context that is not an Activity.
    startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/**
 * Share my profile: the QR code of the own profile link in several colour schemes (a pager),
 * the @id (tap copies it), save to the gallery and share.
 */
@Composable
fun QrProfileScreen(name: String, id: String, onClose: () -> Unit) {
    val c = LocalPelvevexColors.current
    val ctx = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    val link = profileLink(id)
    val pager = rememberPagerState(pageCount = qrPagerCount)
    // A state map from page index to bitmap, filled as pages render and read by the save and share
    // buttons.
    val bitmaps = remember { mutableStateMapOf<Int, Bitmap>() }
    var notice by remember { mutableStateOf<String?>(null) }
    // Resolved during composition because the click lambdas below cannot call stringResource.
    val copied = stringResource(R.string.notice_copied)
    BackHandler(onBack = onClose)
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).eatTouches().swipeBack(onClose)) {
        Column(Modifier.fillMaxSize().statusBarsPadding(), horizontalAlignment = Alignment.CenterHorizontally) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    painterResource(R.drawable.ic_arrow_back), stringResource(R.string.action_back),
                    Modifier.size(24.dp).clickable(onClick = onClose), tint = MaterialTheme.colorScheme.onBackground,
                )
                Spacer(Modifier.width(14.dp))
                Text(stringResource(R.string.profile_qr), fontSize = 19.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
            }
            Spacer(Modifier.height(12.dp))
            // The 56 dp side padding lets the edges of the neighbouring cards show.
            HorizontalPager(pager, Modifier.fillMaxWidth().height(300.dp), contentPadding = PaddingValues(horizontal = 56.dp)) { page ->
                val sc = QR_SCHEMES[page]
                // Rerun when link or page changes, and the result is stored in bitmaps as a side
                // effect.
                val bmp by produceState<Bitmap?>(null, link, page) {
                    value = withContext(Dispatchers.Default, QrBitmap(ctx, link, sc)).also { bitmaps[page] = it }
                }
                // dist is how far this page is from the scroll position, clamped to 0..1. With
                // current page 0 and offset 0.3, page 1 gets 0.7 and scale 0.895, while page 0
                // gets 0.3 and scale 0.955.
                val dist = abs(pager.currentPage - page + pager.currentPageOffsetFraction).coerceIn(0f, 1f)
                Box(
                    Modifier.fillMaxSize().graphicsLayer(QrLayerScale(1f - dist * 0.15f, dist))
                        .clip(RoundedCornerShape(24.dp)).background(sc.bg).padding(18.dp),
                    contentAlignment = Alignment.Center,
                ) { bmp?.let { Image(it.asImageBitmap(), link, Modifier.fillMaxSize()) } }
            }
            // The label follows the settled current page: labelRes if set, else labelRaw, else "".
            val sc = QR_SCHEMES[pager.currentPage]
            Text(sc.labelRes?.let { stringResource(it) } ?: sc.labelRaw.orEmpty(), fontSize = 12.sp, color = c.textMuted, modifier = Modifier.padding(top = 8.dp))
            Spacer(Modifier.height(14.dp))
            Text(name, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
            // Tapping the @id copies it with its @ prefix and shows the copied notice, the same as
            // the copy button.
            Text("@$id", fontSize = 15.sp, color = c.textSecondary, modifier = Modifier.clickable {
                clipboard.setText(AnnotatedString("@$id")); notice = copied
            })
            Text(link, fontSize = 12.sp, color = c.textMuted, modifier = Modifier.padding(top = 4.dp))
            Spacer(Modifier.height(16.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                TextButton(onClick = { clipboard.setText(AnnotatedString("@$id")); notice = copied }) { Text(stringResource(R.string.action_copy_id)) }
                // Acts only once the current page's bitmap exists; otherwise the tap does nothing.
                TextButton(onClick = { bitmaps[pager.currentPage]?.let { scope.launch { saveQrToGallery(ctx, it) } } }) {
                    Text(stringResource(R.string.action_save_to_gallery))
                }
                TextButton(onClick = { bitmaps[pager.currentPage]?.let { scope.launch(block = ShareQrBitmap(ctx, it, link)) } }) {
                    Text(stringResource(R.string.action_share))
                }
            }
        }
        // The notice is drawn over the column at the top, and its callback clears it.
        PelvevexNotice(notice, Modifier.align(Alignment.TopCenter).statusBarsPadding()) { notice = null }
    }
}
