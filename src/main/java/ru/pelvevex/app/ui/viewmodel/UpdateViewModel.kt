/*
 * Checks a JSON manifest for a newer build, downloads its APK into the cache with resume, verifies
 * its SHA-256 and hands the file to the system installer. Every step is reported through one
 * UpdateState flow: check moves Hidden to Available, and a single download job moves through
 * Downloading and ends by launching the installer, in NeedPermission or in Error. User actions
 * read the UpdateInfo back out of the current state, so they do nothing while it is Hidden.
 */
package ru.pelvevex.app.ui.viewmodel

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import ru.pelvevex.app.R
import ru.pelvevex.app.data.auth.ApiConfig
import ru.pelvevex.app.data.update.UpdateInfo

private const val LATEST_URL = "https://updates.example/downloads/android/latest.json"

/** Интервал повторной проверки обновлений, 15 минут. */
private const val RECHECK_INTERVAL_MS = 900_000L

class UpdateViewModel(app: Application) : AndroidViewModel(app) {

    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    private val _state = MutableStateFlow<UpdateState>(UpdateState.Hidden)
    val state: StateFlow<UpdateState> = _state

    /**
     * Current download; startDownload cancels it before launching another.
     */
    private var job: Job? = null
    private var lastCheckAt = 0L

    private val ctx get() = getApplication<Application>()

    /**
     * A non-forced call is skipped within 15 minutes (900 000 ms) of the last check that passed,
     * or while any state other than Hidden is showing; a forced call always fetches.
     */
    fun check(force: Boolean = true) {
        val now = System.currentTimeMillis()
        if (!force && now - lastCheckAt < 15 * 60 * 1000L) return
        if (!force && _state.value !is UpdateState.Hidden) return
        lastCheckAt = now

        viewModelScope.launch {
            var info: UpdateInfo? = null
            var attempt = 0
            // Up to 6 attempts 2 s apart; any exception counts as one failed attempt, and after
            // the sixth the coroutine ends with the state unchanged.
            while (info == null && attempt < 6) {
                try { info = fetchLatest() } catch (e: Exception) { }
                if (info == null) { attempt++; delay(2_000) }
            }
            val i = info ?: return@launch
            // Only a versionCode above 234 publishes Available; otherwise the state stays as it
            // was.
            if (i.versionCode > 234) {
                _state.value = UpdateState.Available(i)
            }
        }
    }

    fun startDownload() {
        val info = currentInfo() ?: return

        job?.cancel()
        job = viewModelScope.launch {
            try {
                val dir = File(ctx.cacheDir, "update").apply { mkdirs() }
                // Fails only when free space is known and short: 50 MB free for 80 MB needed shows
                // Error, while a reported 0 or an unknown size of 0 skips the check.
                val free = dir.usableSpace
                val need = info.sizeBytes
                if (free in 1 until need) {
                    _state.value = UpdateState.Error(ctx.getString(R.string.update_err_memory), info)
                    return@launch
                }
                _state.value = UpdateState.Downloading(info, 0L, need)
                val apk = downloadAndVerify(info, dir) { done, total ->
                    _state.value = UpdateState.Downloading(info, done, total)
                }
                proceedToInstall(info, apk)
            } catch (e: CancellationException) {
                _state.value = UpdateState.Available(info)
            } catch (e: SecurityException) {
                _state.value = UpdateState.Error(ctx.getString(R.string.update_err_corrupt), info)
            } catch (e: IOException) {
                _state.value = UpdateState.Error(ctx.getString(R.string.update_err_download), info)
            } catch (e: Exception) {
                _state.value = UpdateState.Error(ctx.getString(R.string.update_err_generic), info)
            }
        }
    }

    /**
     * Shows Available at once instead of waiting for the job's cancellation handler.
     */
    fun cancel() {
        job?.cancel()
        val i = currentInfo()
        if (i != null) _state.value = UpdateState.Available(i)
    }

    /**
     * Opens the Android 8.0+ screen for allowing this app to install packages; NEW_TASK is needed
     * when starting from the Application context, and a failure to start is ignored.
     */
    fun openInstallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:${ctx.packageName}"),
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                ctx.startActivity(intent)
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Acts only in NeedPermission; while installs are still not allowed the state stays unchanged.
     */
    fun install() {
        val s = _state.value
        if (s is UpdateState.NeedPermission) {
            val canInstall = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
                    ctx.packageManager.canRequestPackageInstalls()
            if (canInstall) {
                launchInstaller(s.info, s.file)
            }
        }
    }

    /**
     * Hidden also reopens the state gate of a non-forced check.
     */
    fun later() {
        _state.value = UpdateState.Hidden
    }

    fun retry() {
        val i = currentInfo()
        if (i != null) _state.value = UpdateState.Available(i)
    }

    private fun currentInfo(): UpdateInfo? = when (val s = _state.value) {
        is UpdateState.Available -> s.info
        is UpdateState.Error -> s.info
        is UpdateState.Downloading -> s.info
        is UpdateState.NeedPermission -> s.info
        else -> null
    }

    /**
     * Runs on the IO dispatcher and returns the verified APK; a size of 0 or less means unknown,
     * and then one complete response ends the loop.
     */
    private suspend fun downloadAndVerify(
        info: UpdateInfo,
        dir: File,
        onProgress: (downloaded: Long, total: Long) -> Unit,
    ): File = withContext(Dispatchers.IO) {
        val total = info.sizeBytes
        // The versionCode in the name means only a download of the same version resumes this file;
        // other files in the directory are deleted.
        val target = File(dir, "pelvevex-${info.versionCode}.apk")

        dir.listFiles()?.forEach { f ->
            if (f.name != target.name) f.delete()
        }

        // A 3 MB partial file makes the first request ask for bytes=3145728-; a file longer than
        // the known size is no valid prefix and is dropped.
        var downloaded = if (target.exists()) target.length() else 0L
        if (total > 0 && downloaded > total) {
            target.delete(); downloaded = 0L
        }

        val url = info.resolvedUrl()
        var attempts = 0
        while (true) {
            // With a known size the loop ends once that size is reached, even before any request
            // when the file is already complete.
            if (total in 1..downloaded) break
            coroutineContext.ensureActive()

            val attemptStart = downloaded
            val finished = try {
                // Resume a partial file with a Range request
                val req = Request.Builder().url(url).apply {
                    if (downloaded > 0) header("Range", "bytes=$downloaded-")
                }.build()

                client.newCall(req).execute().use { resp ->
                    if (!resp.isSuccessful) throw IOException("http ${resp.code}")
                    // Server ignored the range, start over
                    if (downloaded > 0 && resp.code != 206) {
                        target.delete(); downloaded = 0L
                    }
                    val body = resp.body ?: throw IOException("empty body")
                    FileOutputStream(target, downloaded > 0).use { out ->
                        body.byteStream().use { input ->
                            val buf = ByteArray(64 * 1024)
                            while (true) {
                                coroutineContext.ensureActive()
                                val n = input.read(buf)
                                if (n == -1) break
                                out.write(buf, 0, n)
                                downloaded += n
                                onProgress(downloaded, if (total > 0) total else downloaded)
                            }
                        }
                    }
                    // With a known size a normal end of stream is not trusted: the loop re-checks
                    // at the top and requests any missing bytes.
                    total <= 0
                }
            } catch (e: IOException) {
                // Resyncs the resume point with what actually reached the file.
                downloaded = if (target.exists()) target.length() else 0L
                false
            }

            if (finished) break

            // Progress resets the counter, so only 26 attempts in a row without new bytes abort
            // with IOException.
            if (downloaded > attemptStart) {
                attempts = 0
            } else {
                attempts++
            }
            if (attempts > 25) throw IOException("download stalled")
            if (total > 0 && downloaded < total) kotlinx.coroutines.delay(600L)
        }

        val md = MessageDigest.getInstance("SHA-256")
        FileInputStream(target).use { fis ->
            val buf = ByteArray(64 * 1024)
            while (true) {
                val n = fis.read(buf)
                if (n == -1) break
                md.update(buf, 0, n)
            }
        }
        // Lowercase hex of the whole file, resumed parts included, compared trimmed and
        // case-insensitively.
        val actual = md.digest().joinToString("") { "%02x".format(it) }
        // The file must match the published checksum; a missing checksum is rejected
        if (info.sha256.isNullOrBlank() || !actual.equals(info.sha256.trim(), ignoreCase = true)) {
            // Deleting it makes the next download start from zero rather than resume a bad file.
            target.delete()
            throw SecurityException("sha mismatch")
        }
        target
    }

    /**
     * Hands the APK over as a FileProvider content URI with temporary read access; getUriForFile
     * needs a provider under this authority. Success returns the state to Available, and any
     * failure shows update_err_blocked.
     */
    private fun launchInstaller(info: UpdateInfo, file: File) {
        try {
            val uri = FileProvider.getUriForFile(
                ctx, "${ctx.packageName}.fileprovider", file
            )
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            ctx.startActivity(intent)
        } catch (e: Exception) {
            _state.value = UpdateState.Error(
                ctx.getString(R.string.update_err_blocked), info
            )
            return
        }
        _state.value = UpdateState.Available(info)
    }

    /**
     * Below Android 8.0 no per-app install permission exists; otherwise the file waits in
     * NeedPermission until install is called.
     */
    private fun proceedToInstall(info: UpdateInfo, file: File) {
        val canInstall = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
                ctx.packageManager.canRequestPackageInstalls()
        if (canInstall) {
            launchInstaller(info, file)
        } else {
            _state.value = UpdateState.NeedPermission(info, file)
        }
    }

    /**
     * A non-2xx status or missing body throws IOException, which the retry loop in check absorbs
     * like any other failure.
     */
    private suspend fun fetchLatest(): UpdateInfo = withContext(Dispatchers.IO) {
        val req = Request.Builder()
            .url(ApiConfig.at("https://updates.example/downloads/android/latest.json"))
            .build()
        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("http ${resp.code}")
            val body = resp.body?.string() ?: throw IOException("empty body")
            Gson().fromJson(body, UpdateInfo::class.java)
        }
    }
}
