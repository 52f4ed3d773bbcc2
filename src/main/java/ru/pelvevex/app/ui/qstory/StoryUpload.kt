/*
 * Holds one Compose-observable upload status shared by all callers. Progress runs from 0 to 0.6
 * while preparing and from 0.6 to 1 while uploading. Callers go through startPreparing, then
 * startUploading, then done or failed. Progress reports that arrive outside their own phase are
 * ignored.
 */
package ru.pelvevex.app.ui.qstory

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Progress state of a story upload: preparing the media, then uploading it. */
object StoryUpload {
    enum class Phase { IDLE, PREPARING, UPLOADING, FAILED }

    var phase: Phase by mutableStateOf(Phase.IDLE); private set
    var progress: Float by mutableStateOf(0f); private set
    var error: String? by mutableStateOf(null); private set
    private var retryAction: (() -> Unit)? = null

    private const val PREPARE_SHARE = 0.6f

    fun startPreparing() { phase = Phase.PREPARING; progress = 0f; error = null }
    /**
     * maxOf keeps the bar from moving backwards, and it jumps to 0.6 if preparation stopped short.
     */
    fun startUploading() { phase = Phase.UPLOADING; progress = maxOf(progress, PREPARE_SHARE) }
    fun dismiss() { phase = Phase.IDLE; progress = 0f; error = null; retryAction = null }

    fun failed(message: String, retry: (() -> Unit)? = null) {
        phase = Phase.FAILED; error = message; retryAction = retry
    }

    /**
     * Does nothing without a stored action, and resets to preparing before running it again.
     */
    fun retry() {
        val action = retryAction ?: return
        startPreparing()
        action()
    }

    fun done() { progress = 1f; phase = Phase.IDLE; error = null; retryAction = null }

    fun onPrepareProgress(p: Float) {
        if (phase == Phase.PREPARING) progress = p.coerceIn(0f, 1f) * PREPARE_SHARE
    }

    fun onUploadProgress(p: Float) {
        if (phase == Phase.UPLOADING)
            // For example, p = 0.5 gives 0.6 + 0.5 × 0.4 = 0.8.
            progress = PREPARE_SHARE + p.coerceIn(0f, 1f) * (1f - PREPARE_SHARE)
    }

    val active: Boolean get() = phase != Phase.IDLE
}
