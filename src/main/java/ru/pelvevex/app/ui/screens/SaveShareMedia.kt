/*
 * Downloads media into memory and either writes it into shared storage or hands it to other apps.
 * Every download goes through fetchBytes, which reads http(s) with one lazily built OkHttp client
 * and other URIs through the content resolver. The three save entry points choose a collection,
 * folder and fallback MIME type for saveShared. saveShared downloads the whole file before
 * writeShared creates any gallery entry. shareMedia writes its downloads into the cache and opens
 * the system chooser. saveMedia gates saving behind the storage permission on older Android.
 */
package ru.pelvevex.app.ui.screens

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Built on first use and then shared by every download.
 */
private val mediaHttp by lazy { OkHttpClient() }

/** The bytes behind [url] (http(s), content: or file:), reporting the read fraction to [onProgress]. */
private fun fetchBytes(ctx: Context, url: String, onProgress: (Float) -> Unit = {}): ByteArray {
    // Any URL not starting with "http" is opened through the content resolver and read whole, with
    // no progress reported.
    if (!url.startsWith("http")) return ctx.contentResolver.openInputStream(Uri.parse(url))!!.use { it.readBytes() }
    // Blocking call, so callers run it off the main thread, as saveShared and shareMedia do on
    // Dispatchers.IO. A non-2xx response throws through check.
    mediaHttp.newCall(Request.Builder().url(url).build()).execute().use { r ->
        check(r.isSuccessful) { "HTTP ${r.code}" }
        val body = r.body!!
        // contentLength is -1 when the server sends no length; then onProgress is never called.
        val total = body.contentLength()
        val out = java.io.ByteArrayOutputStream()
        body.byteStream().use { inp ->
            val buf = ByteArray(16 * 1024)
            while (true) {
                val n = inp.read(buf); if (n < 0) break
                out.write(buf, 0, n)
                // Fraction of the known length read so far, e.g. 32768 of 65536 bytes gives 0.5.
                if (total > 0) onProgress(out.size().toFloat() / total)
            }
        }
        return out.toByteArray()
    }
}

/**
 * Extension after the last dot, lowercased, looked up in the platform MIME table: "clip.MP4" gives
 * "mp4" and its video type; "clip" without a dot, or an unknown extension, falls back.
 */
private fun mimeOf(name: String, fallback: String) =
    android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.', "").lowercase()) ?: fallback

/** Runs [write] for the new MediaStore entry [uri] and deletes the entry when it fails, so no empty item stays in the gallery. */
internal inline fun <T> Context.deleteOnFailure(uri: Uri, write: () -> T): T =
    runCatching(write).onFailure { contentResolver.delete(uri, null, null) }.getOrThrow()

/** Writes [bytes] as [name] into the shared [collection] under [dir] (MediaStore from Android 10, the public folder before). */
private fun writeShared(ctx: Context, collection: Uri, dir: String, name: String, mime: String, bytes: ByteArray) {
    // From Android 10 the file goes through MediaStore into a PelveVex subfolder of dir; before
    // that it is written straight to the public folder.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val cv = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, mime)
            put(MediaStore.MediaColumns.RELATIVE_PATH, "$dir/PelveVex")
        }
        // A null insert throws, which saveShared turns into false.
        val dest = ctx.contentResolver.insert(collection, cv) ?: error("insert failed")
        // If opening or writing the stream throws, the inserted entry is deleted and the error is
        // rethrown.
        ctx.deleteOnFailure(dest) { ctx.contentResolver.openOutputStream(dest)!!.use { it.write(bytes) } }
    } else {
        @Suppress("DEPRECATION")
        val folder = File(Environment.getExternalStoragePublicDirectory(dir), "PelveVex").apply { mkdirs() }
        // An existing file with the same name is overwritten, then the scan makes it visible to
        // the gallery.
        val file = File(folder, name).apply { writeBytes(bytes) }
        android.media.MediaScannerConnection.scanFile(ctx, arrayOf(file.absolutePath), arrayOf(mime), null)
    }
}

/**
 * Arguments are evaluated in order, so the full download finishes before writeShared inserts
 * anything; a failed download leaves no gallery entry. Every exception becomes false.
 */
private suspend fun saveShared(ctx: Context, url: String, name: String, collection: Uri, dir: String, mime: String, onProgress: (Float) -> Unit): Boolean =
    withContext(Dispatchers.IO) {
        runCatching { writeShared(ctx, collection, dir, name, mimeOf(name, mime), fetchBytes(ctx, url, onProgress)) }.isSuccess
    }

suspend fun saveImageToGallery(ctx: Context, url: String, name: String, onProgress: (Float) -> Unit = {}): Boolean =
    saveShared(ctx, url, name, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_PICTURES, "image/webp", onProgress)

suspend fun saveVideoToGallery(ctx: Context, url: String, name: String, onProgress: (Float) -> Unit = {}): Boolean =
    saveShared(ctx, url, name, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES, "video/mp4", onProgress)

/**
 * Uri.EMPTY is only passed below Android 10, where writeShared ignores the collection and writes
 * to the Downloads folder.
 */
suspend fun saveFileToDownloads(ctx: Context, url: String, name: String, onProgress: (Float) -> Unit = {}): Boolean =
    saveShared(
        ctx, url, name,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) MediaStore.Downloads.EXTERNAL_CONTENT_URI else Uri.EMPTY,
        Environment.DIRECTORY_DOWNLOADS, "application/octet-stream", onProgress,
    )

/** Saves [msg]'s media through DownloadCenter; before Android 10 asks for the storage permission first. */
internal fun saveMedia(
    context: Context, storagePerm: ManagedActivityResultLauncher<String, Boolean>, scope: CoroutineScope,
    pendingSaveMsg: MutableState<Msg?>, msg: Msg,
) {
    // Only below Android 10 without WRITE_EXTERNAL_STORAGE: msg is parked in pendingSaveMsg and
    // the permission request is launched, and nothing is downloaded here.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
    ) {
        pendingSaveMsg.value = msg
        storagePerm.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    } else scope.launch { downloadMsg(context, msg) }
}

/** Shares [urls] (downloaded into the cache, given out by the FileProvider) with [caption] as the text. */
suspend fun shareMedia(ctx: Context, urls: List<String>, caption: String = ""): Boolean = withContext(Dispatchers.IO) {
    // Any failure, whether a download, a file write or starting the chooser, makes the whole share
    // return false.
    runCatching {
        val dir = File(ctx.cacheDir, "share").apply { mkdirs() }
        // Blank URLs are dropped before indexing, so names run 0_, 1_ and so on over the kept URLs
        // only. A URL ending in photo.jpg becomes "0_photo.jpg", and one with no last segment
        // becomes "0_media".
        val uris = urls.filter { it.isNotBlank() }.mapIndexed { i, u ->
            val f = File(dir, "${i}_" + Uri.parse(u).lastPathSegment.orEmpty().ifBlank { "media" })
            f.writeBytes(fetchBytes(ctx, u))
            // The authority is the package name plus ".fileprovider".
            FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", f)
        }
        // Nothing to share, so false is returned and no chooser opens.
        if (uris.isEmpty()) return@runCatching false
        val send = if (uris.size == 1) Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
        else Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
        send.type = if (uris.size == 1) ctx.contentResolver.getType(uris[0]) ?: "*/*" else "*/*"
        if (caption.isNotBlank()) send.putExtra(Intent.EXTRA_TEXT, caption)
        // Lets the receiving app read the content URIs.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        withContext(Dispatchers.Main) {
            // Started on the main thread; NEW_TASK lets a non-Activity context start it.
            ctx.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        true
    }.getOrDefault(false)
}

/**
 * Shares one URL with no caption.
 */
suspend fun shareImage(ctx: Context, url: String): Boolean = shareMedia(ctx, listOf(url))
