/*
 * Records short video notes through CameraX into cache files and passes the finished note to the
 * onSend callback. Each lens switch stops the current recording and starts a new segment, and the
 * segments are joined when the note is sent. begin stores the callback and binds the preview and
 * VideoCapture, and bind then calls startInternal. Every stop arrives later as a Finalize event.
 * onFinalize reads the finishing, sendOnFinalize and switching flags to decide whether to restart,
 * send or delete, so cancel, send and switchLens set those flags before they call stop. Time is
 * kept in accumMs plus the running stretch since segStart, and tick turns it into seconds and
 * auto-sends at 60.
 */
package ru.pelvevex.app.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.FrameLayout
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import java.io.File

/**
 * Упрощённый контроллер круглых видео. Лимит — 1 минута на запись.
 */
class VideoNoteController(private val context: Context) {

    val previewView: PreviewView = PreviewView(context).apply {
        // -1 is MATCH_PARENT for both width and height.
        layoutParams = FrameLayout.LayoutParams(-1, -1)
        scaleType = PreviewView.ScaleType.FILL_CENTER
    }

    // HD с откатом не ниже SD; FILL_CENTER обрежет кадр в круг.
    private val videoCapture: VideoCapture<Recorder> = VideoCapture.withOutput(
        Recorder.Builder()
            .setQualitySelector(
                QualitySelector.from(
                    Quality.HD,
                    FallbackStrategy.lowerQualityOrHigherThan(Quality.SD),
                )
            )
            .build()
    )

    private var provider: ProcessCameraProvider? = null
    private var onSend: ((Uri) -> Unit)? = null
    private var owner: LifecycleOwner? = null
    private var recording: Recording? = null
    private var file: File? = null

    /** Сегменты после смены камеры (склеиваются в один кружочек при отправке). */
    private val segments = mutableListOf<File>()
    /**
     * accumMs holds the milliseconds of closed stretches (paused or switched), and segStart marks
     * when the current running stretch began.
     */
    private var accumMs = 0L
    private var segStart = 0L
    /**
     * finishing is set by cancel and send, sendOnFinalize picks sending over deleting, and
     * switching marks a stop made only to change lens.
     */
    private var finishing = false
    private var sendOnFinalize = false
    private var switching = false

    /**
     * Compose state, so the UI recomposes on change; locked is writable from outside and only
     * cleared here.
     */
    var active by mutableStateOf(false); private set
    var recordingNow by mutableStateOf(false); private set
    var locked by mutableStateOf(false)
    var paused by mutableStateOf(false); private set
    var seconds by mutableStateOf(0); private set
    var lensFront by mutableStateOf(true); private set

    /**
     * For example, 30 seconds gives 0.5, and anything from 60 up is clamped to 1.
     */
    val progress: Float get() = (seconds / 60f).coerceIn(0f, 1f)

    /**
     * Example: accumMs 12000 with the stretch started 3000 ms ago gives 15000. While paused or
     * switching that stretch is already in accumMs, so nothing is added.
     */
    private fun elapsedMs(): Long =
        accumMs + if (recordingNow && !paused && !switching) System.currentTimeMillis() - segStart else 0L

    /**
     * Leaves file, onSend, owner and provider untouched; the next begin reuses them.
     */
    private fun finishReset() {
        finishing = false
        sendOnFinalize = false
        switching = false
        active = false
        recordingNow = false
        locked = false
        paused = false
        seconds = 0
        accumMs = 0L
        segments.clear()
    }

    private fun hasAudio() = ContextCompat.checkSelfPermission(
        context, Manifest.permission.RECORD_AUDIO
    ) == PackageManager.PERMISSION_GRANTED

    /**
     * If the join yields null, only the first segment is sent and the rest are deleted, so the
     * later part of the note is lost.
     */
    private fun joinAndSend(files: List<File>) =
        VideoNoteJoiner.join(context, files) { result ->
            if (result != null) {
                files.forEach { runCatching { it.delete() } }
                onSend?.invoke(result)
            } else {
                // склейка не удалась — отправляем первый сегмент, чтобы запись не пропала
                val first = files.firstOrNull()
                files.drop(1).forEach { runCatching { it.delete() } }
                if (first != null) onSend?.invoke(Uri.fromFile(first))
            }
        }

    /**
     * Called on the main executor for every stopped recording. duration is read before
     * recordingNow is cleared, because elapsedMs counts the running stretch only while
     * recordingNow is true.
     */
    private fun onFinalize(event: VideoRecordEvent.Finalize) {
        val duration = elapsedMs()
        recording = null
        recordingNow = false
        val seg = file
        val good = seg != null && seg.length() > 0

        // Стоп для смены камеры: сохраняем сегмент, продолжаем запись.
        if (switching && !finishing) {
            switching = false
            // good implies seg is non-null; an empty or missing file is dropped instead of saved.
            if (good) segments.add(seg!!) else seg?.delete()
            // Starts the next segment only if cancel or send did not close the session meanwhile.
            if (active && !finishing) startInternal()
            return
        }

        // Saved segments plus the last one, keeping only files that exist and are not empty.
        val parts = (segments + listOfNotNull(seg.takeIf { good })).filter { it.exists() && it.length() > 0 }
        when {
            // Sends only after send(), at least 500 ms in total and with something left; a 400 ms
            // note is deleted.
            finishing && sendOnFinalize && duration >= 500L && parts.isNotEmpty() ->
                if (parts.size == 1) onSend?.invoke(Uri.fromFile(parts[0])) else joinAndSend(parts)

            // рано или не просили отправить — всё в мусор
            else -> parts.forEach { runCatching { it.delete() } }
        }
        finishReset()
        runCatching { provider?.unbindAll() }
    }

    private fun startInternal() {
        // A new cache file per segment, named by the current time in ms.
        val out = File(context.cacheDir, "vmsg_${System.currentTimeMillis()}.mp4")
        file = out
        var pending = videoCapture.output.prepareRecording(
            context, FileOutputOptions.Builder(out).build()
        )
        // Without the audio permission the segment is recorded silent.
        if (hasAudio()) pending = pending.withAudioEnabled()
        segStart = System.currentTimeMillis()
        recording = pending.start(ContextCompat.getMainExecutor(context)) { ev ->
            if (ev is VideoRecordEvent.Finalize) onFinalize(ev)
        }
        recordingNow = true
    }

    /**
     * Caches the provider: later calls run then at once, and the first call waits for the future.
     * If the future fails, then never runs.
     */
    private fun withProvider(then: (ProcessCameraProvider) -> Unit) {
        provider?.let { then(it); return }
        val future = ProcessCameraProvider.getInstance(context)
        future.addListener({
            val p = runCatching { future.get() }.getOrNull() ?: return@addListener
            provider = p
            then(p)
        }, ContextCompat.getMainExecutor(context))
    }

    /**
     * Fetches the provider early so a later begin can bind without waiting.
     */
    fun warmUp() = withProvider { }

    /** Открыть режим записи и сразу начать писать. */
    fun begin(lifecycleOwner: LifecycleOwner, onSend: (Uri) -> Unit) {
        this.onSend = onSend
        owner = lifecycleOwner
        segments.clear(); accumMs = 0L; seconds = 0
        finishing = false; sendOnFinalize = false; switching = false
        locked = false; paused = false
        active = true
        bind(lifecycleOwner)
    }

    /** Биндит превью + capture к владельцу и (если включена) сразу стартует запись. */
    fun bind(lifecycleOwner: LifecycleOwner) {
        owner = lifecycleOwner
        withProvider { p ->
            try {
                // Clears the old lens binding before binding the selected one.
                p.unbindAll()
                val selector = if (lensFront) CameraSelector.DEFAULT_FRONT_CAMERA
                    else CameraSelector.DEFAULT_BACK_CAMERA
                val preview = Preview.Builder().build().apply {
                    setSurfaceProvider(previewView.surfaceProvider)
                }
                p.bindToLifecycle(lifecycleOwner, selector, preview, videoCapture)
                // Start only for an open session that is not already recording; a failure closes
                // the session.
                if (active && !recordingNow && !finishing) startInternal()
            } catch (_: Exception) {
                // A bind failure discards a running recording through cancel; otherwise it just
                // resets the state.
                if (recordingNow) cancel() else finishReset()
            }
        }
    }

    /** Ставит запись на паузу/возобновляет. */
    fun pauseToggle() {
        val rec = recording ?: return
        if (paused) {
            runCatching { rec.resume() }
            // Resuming opens a new stretch; pausing below banks the current one into accumMs.
            segStart = System.currentTimeMillis()
            paused = false
        } else {
            runCatching { rec.pause() }
            accumMs += System.currentTimeMillis() - segStart
            paused = true
        }
    }

    /** Переключить спереди/сзади: сегмент останавливается, на него встаёт новый. */
    fun switchLens() {
        // Flipped even when no owner is set, so the next bind uses the new lens.
        lensFront = !lensFront
        val owner = owner ?: return
        if (recordingNow) {
            // Banks the running stretch because elapsedMs ignores time while switching; the new
            // segment starts unpaused.
            if (!paused) accumMs += System.currentTimeMillis() - segStart
            paused = false
            switching = true
            runCatching { recording?.stop() }   // Finalize подхватит switching и заново стартует запись
            // recordingNow is still true here, so bind only rebinds the new lens, and the next
            // segment starts from onFinalize.
            bind(owner)
        } else {
            bind(owner)
        }
    }

    /** Отмена — всё в мусор. */
    fun cancel() {
        if (!active) return
        finishing = true
        sendOnFinalize = false
        val rec = recording
        if (rec != null) {
            if (paused) runCatching { rec.resume() }
            runCatching { rec.stop() }   // Finalize удалит файл
        } else {
            // No recording means no Finalize will come, so the files are deleted and the state is
            // reset here.
            file?.delete()
            segments.forEach { runCatching { it.delete() } }
            finishReset()
            runCatching { provider?.unbindAll() }
        }
    }

    /** Отправить накопленное (в паузе или записи). */
    fun send() {
        if (!active) return
        finishing = true
        sendOnFinalize = true
        val rec = recording
        if (rec != null) {
            if (paused) runCatching { rec.resume() }
            runCatching { rec.stop() }   // Finalize отправит
        } else {
            // With no active recording nothing is sent; the session just closes.
            finishReset()
            runCatching { provider?.unbindAll() }
        }
    }

    /** Обновляет счётчик секунд; по достижении лимита отправляет запись. */
    fun tick(): Boolean {
        // Example: 59999 ms gives 59, and 60000 ms gives 60, which calls send. Returns true only
        // when it auto-sent.
        seconds = (elapsedMs() / 1000).toInt()
        if (recordingNow && !paused && seconds >= 60) {
            send()
            return true
        }
        return false
    }

    fun release() {
        // finishing stays false, so the Finalize that follows deletes the recorded parts.
        runCatching { recording?.stop() }   // файлы пусть дойдут до Finalize
        runCatching { provider?.unbindAll() }
        recording = null
    }
}
