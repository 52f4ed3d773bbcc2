package ru.pelvevex.app

import android.util.Log
import android.view.Window
import androidx.metrics.performance.JankStats

/**
 * Логирует в logcat каждый кадр, который JankStats пометил как jank — видно в
 * `adb logcat -s PelveVexJank`.
 */
object JankMonitor {
    private const val TAG = "PelveVexJank"
    private var stats: JankStats? = null

    fun attach(window: Window) {
        runCatching {
            // If createAndTrack throws, stats stays null and setEnabled does nothing.
            stats = JankStats.createAndTrack(window) { frame ->
                if (frame.isJank) {
                    // Nanoseconds to milliseconds, e.g. 33_400_000 ns → 33.4 ms.
                    val durationMs = frame.frameDurationUiNanos / 1_000_000.0
                    Log.w(TAG, "jank %.1f ms · %s".format(durationMs, frame.states.joinToString { it.key + "=" + it.value }))
                }
            }
        }
    }

    /** Включает/выключает отслеживание кадров JankStats. */
    fun setEnabled(enabled: Boolean) {
        stats?.isTrackingEnabled = enabled
    }
}
