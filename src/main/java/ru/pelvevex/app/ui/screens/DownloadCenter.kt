/*
 * Holds shared, in-memory download state keyed by message id and shows it in the UI. downloadMsg
 * drives the lifecycle: start marks an id as indeterminate, progress updates it, and finish
 * removes it and records a message with a success flag. DownloadOverlay and ItemDownloadBadge read
 * this state and redraw when it changes, because the map and the result fields are Compose
 * snapshot state. progress ignores ids that are not present, so start must come first. The overlay
 * clears each new result after 2200 ms.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import ru.pelvevex.app.R
import ru.pelvevex.app.ui.theme.LocalPelvevexColors

/**
 * Process-wide download state. The start/progress/finish callbacks report here,
 * and UI surfaces only reflect this shared, in-memory state.
 *
 * Keyed by id so several downloads can run concurrently without their
 * progress or results crossing.
 */
object DownloadCenter {
    /** id -> fraction in [0,1]; -1 = active, indeterminate. Missing = idle. */
    val active = mutableStateMapOf<Int, Float>()

    /** Last completed download's result; ok=false -> error. */
    var result: String? by mutableStateOf(null)
        /**
         * Only finish and clearResult can change these, so callers outside cannot set a result
         * without also ending a download.
         */
        private set
    var resultOk by mutableStateOf(true)
        private set

    /**
     * Presence of the key is the test, so -1 (indeterminate) still counts as active.
     */
    fun isActive(id: Int): Boolean = id in active

    fun start(id: Int) {
        active[id] = -1f
    }

    /**
     * An id that was never started is also ignored, so calling progress before start has no
     * effect.
     */
    fun progress(id: Int, p: Float) {
        // Guard against a callback racing a cancel: don't resurrect a cleared key.
        if (id in active) active[id] = p
    }

    /**
     * Removing an id that is not present does nothing, so finish also works for a download that
     * was never started. That is the blank-URL path in downloadMsg.
     */
    fun finish(id: Int, ok: Boolean, message: String) {
        active.remove(id)
        resultOk = ok
        result = message
    }

    fun clearResult() {
        result = null
    }

    /**
     * One status line: the running downloads' percent, else the last completed
     * result, else null. When several downloads run at once this shows the
     * aggregate mean.
     */
    fun statusText(ctx: Context): String? = when {
        active.isNotEmpty() -> {
            // Negative entries count as 0 in the mean. For example, 0.4 and 0.8 give 0.6, which is
            // shown as 60. 0.5 and -1 give 0.25, but that value goes unused because the check
            // below picks the title string instead.
            val avg = active.values.map { it.coerceAtLeast(0f) }.average().toFloat()
            // While any entry is still indeterminate (-1) the mean can't be shown
            // honestly, so use the indeterminate phrase until all report a number.
            if (active.values.any { it < 0f }) ctx.getString(R.string.download_title)
            else ctx.getString(R.string.download_percent, (avg * 100).toInt())
        }
        else -> result
    }
}

/** Плавающий индикатор загрузок + короткий тост результата. */
@Composable
fun DownloadOverlay(modifier: Modifier = Modifier) {
    val count = DownloadCenter.active.size
    val result = DownloadCenter.result
    // This uses the same clamped mean as statusText. With no active downloads it is 0 so that
    // average() is never called on an empty list.
    val avg = if (count == 0) 0f else DownloadCenter.active.values.map { if (it < 0f) 0f else it }.average().toFloat()
    val anyUnknown = DownloadCenter.active.values.any { it < 0f }

    // Keyed on the result string, so each new message starts a new 2200 ms countdown before
    // clearResult hides it.
    LaunchedEffect(result) {
        if (result != null) {
            delay(2200)
            DownloadCenter.clearResult()
        }
    }
    Box(modifier.fillMaxWidth(), contentAlignment = Alignment.BottomCenter) {
        // The row stays shown while downloads run or a result is pending. The exit animation
        // slides it down by its own height.
        AnimatedVisibility(
            visible = count > 0 || result != null,
            enter = slideInVertically { it } + fadeIn(),
            exit = slideOutVertically { it } + fadeOut(),
        ) {
            Row(
                Modifier.padding(horizontal = 16.dp, vertical = 14.dp).navigationBarsPadding()
                    .clip(RoundedCornerShape(14.dp)).background(MaterialTheme.colorScheme.surface)
                    .padding(horizontal = 14.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // While anything is active, the progress view wins and any pending result is not
                // shown. The result timer keeps running meanwhile.
                if (count > 0) {
                    // A single indeterminate entry makes the whole indicator indeterminate. This
                    // matches statusText.
                    if (anyUnknown) {
                        CircularProgressIndicator(Modifier.size(18.dp), color = MaterialTheme.colorScheme.primary, strokeWidth = 2.dp)
                    } else {
                        CircularProgressIndicator(progress = { avg }, Modifier.size(18.dp), color = MaterialTheme.colorScheme.primary, strokeWidth = 2.dp)
                    }
                    Spacer(Modifier.width(12.dp))
                    Column {
                        // One download shows the plain title. Two or more show the count-formatted
                        // string.
                        Text(
                            if (count == 1) stringResource(R.string.download_title) else stringResource(R.string.download_files, count),
                            color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                        )
                        Spacer(Modifier.height(5.dp))
                        Box(Modifier.width(160.dp).height(3.dp).clip(RoundedCornerShape(2.dp)).background(LocalPelvevexColors.current.border)) {
                            // The fill fraction of the 160 dp track equals the mean, so 0.6 fills
                            // 96 dp. No fill is drawn while any entry is indeterminate.
                            if (!anyUnknown) Box(Modifier.fillMaxWidth(avg).height(3.dp).background(LocalPelvevexColors.current.brandGradient))
                        }
                    }
                    if (!anyUnknown) {
                        Spacer(Modifier.width(10.dp))
                        Text("${(avg * 100).toInt()}%", color = LocalPelvevexColors.current.textSecondary, fontSize = 12.sp)
                    }
                } else if (result != null) {
                    // The icon and its tint both follow resultOk as set by the latest finish.
                    Icon(
                        painter = painterResource(if (DownloadCenter.resultOk) R.drawable.ic_check else R.drawable.ic_close),
                        contentDescription = null, modifier = Modifier.size(18.dp),
                        tint = if (DownloadCenter.resultOk) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                    )
                    Spacer(Modifier.width(10.dp))
                    Text(result, color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                }
            }
        }
    }
}

/** Маленький спиннер с прогрессом загрузки сообщения. */
@Composable
fun ItemDownloadBadge(id: Int, size: Dp = 18.dp, tint: Color = Color.White) {
    // Draws nothing when this id has no active download.
    val p = DownloadCenter.active[id] ?: return
    // -1 shows a spinning indicator. Any other value is drawn as a determinate fraction.
    if (p < 0f) CircularProgressIndicator(Modifier.size(size), color = tint, strokeWidth = 2.dp)
    else CircularProgressIndicator(progress = { p }, Modifier.size(size), color = tint, strokeWidth = 2.dp)
}

/** Скачивает файл/фото/видео/голосовое в нужную папку с каналом DownloadCenter, закрывает
 * лоадер и шлёт результирующий тост. Возвращает true при успехе. */
suspend fun downloadMsg(context: Context, m: Msg): Boolean {
    val url = m.mediaUrl
    // A blank URL fails at once without calling start. finish tolerates that because remove is a
    // no-op.
    if (url.isBlank()) { DownloadCenter.finish(m.id, false, context.getString(R.string.download_nothing)); return false }
    DownloadCenter.start(m.id)
    // Forwards each callback to DownloadCenter.progress, so reports that arrive after finish are
    // dropped.
    val onProgress: (Float) -> Unit = { DownloadCenter.progress(m.id, it) }
    val ok: Boolean
    try {
        // Each kind gets its own save routine and file name. Video and file fall back to an
        // id-based name when fileName is blank. Unsupported kinds yield false and end up reported
        // as save failures.
        when (m.kind) {
            MsgKind.PHOTO -> ok = saveImageToGallery(context, url, "PelveVex_${m.id}.webp", onProgress)
            MsgKind.VIDEO -> ok = saveVideoToGallery(context, url, m.fileName.ifBlank { "PelveVex_${m.id}.mp4" }, onProgress)
            MsgKind.FILE -> ok = saveFileToDownloads(context, url, m.fileName.ifBlank { "PelveVex_${m.id}" }, onProgress)
            MsgKind.VOICE -> ok = saveFileToDownloads(context, url, "PelveVex_voice_${m.id}.m4a", onProgress)
            else -> ok = false
        }
    } catch (e: Throwable) {
        // The failure is recorded before the rethrow so that the id never stays stuck in active.
        // The caller still receives the original exception.
        DownloadCenter.finish(m.id, false, context.getString(R.string.notice_save_failed))
        throw e
    }
    // Photos and videos are reported as saved to the gallery. All other kinds are reported as
    // saved to downloads.
    val folder = if (m.kind == MsgKind.PHOTO || m.kind == MsgKind.VIDEO) context.getString(R.string.folder_gallery) else context.getString(R.string.folder_downloads)
    DownloadCenter.finish(m.id, ok, if (ok) context.getString(R.string.notice_saved_to, folder) else context.getString(R.string.notice_save_failed))
    return ok
}
