/*
 * Records the stack trace of any uncaught exception in private SharedPreferences, then hands the
 * exception to the handler that was set before, so the process still ends as usual. install sets
 * this up, lastCrash reads the saved report and clear deletes it, all through one preferences file
 * and key.
 */
package ru.pelvevex.app

import android.content.Context
import android.os.Build
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Минимальный crash-ридер без внешних SDK: ставит [Thread.setDefaultUncaughtExceptionHandler],
 * пишет стек в SharedPreferences, затем отдаёт управление штатному обработчику (приложение
 * падает как обычно, но причина сохраняется).
 */
object CrashReporter {
    private const val PREFS = "pelvevex_crash"
    private const val KEY = "last_crash"

    fun install(ctx: Context) {
        // Keep the earlier handler before replacing it, so it can still be called. If it is null,
        // the crash is only recorded.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            runCatching {
                val sw = StringWriter()
                throwable.printStackTrace(PrintWriter(sw))
                val report = buildString {
                    appendLine("PelveVex ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})")
                    appendLine("Android ${Build.VERSION.RELEASE} · ${Build.MANUFACTURER} ${Build.MODEL}")
                    appendLine("Thread: ${thread.name}")
                    appendLine()
                    append(sw.toString())
                }
                // commit writes synchronously rather than in the background, because the process
                // may end right after this handler returns.
                ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit().putString(KEY, report).commit()
            }
            // Runs even when building or saving the report failed, because runCatching absorbs
            // that error.
            previous?.uncaughtException(thread, throwable)
        }
    }

    /**
     * Null when no crash has been stored, or after clear.
     */
    fun lastCrash(ctx: Context): String? =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)

    fun clear(ctx: Context) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY).apply()
    }
}
