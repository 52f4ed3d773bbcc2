package ru.pelvevex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import ru.pelvevex.app.R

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
         * Only finish and clearResult can change this.
         */
        private set
    var resultOk by mutableStateOf(true)
        private set

    fun isActive(id: Int): Boolean = id in active

    fun start(id: Int) {
        // Calling start again for a running id resets it to indeterminate.
        active[id] = -1f
    }

    fun progress(id: Int, p: Float) {
        // Guard against a callback racing a cancel: don't resurrect a cleared key.
        if (id in active) active[id] = p
    }

    fun finish(id: Int, ok: Boolean, message: String) {
        // Removing the key turns later progress calls for this id into no-ops. The result fields
        // keep only the most recently finished download.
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
            // Indeterminate entries count as 0 here. With 0.5 and 1.0 reported, the mean is 0.75
            // and shows as 75 percent.
            val avg = active.values.map { it.coerceAtLeast(0f) }.average().toFloat()
            // While any entry is still indeterminate (-1) the mean can't be shown
            // honestly, so use the indeterminate phrase until all report a number.
            if (active.values.any { it < 0f }) ctx.getString(R.string.download_title)
            else ctx.getString(R.string.download_percent, (avg * 100).toInt())
        }
        else -> result
    }
}
