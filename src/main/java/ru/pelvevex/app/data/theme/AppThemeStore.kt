package ru.pelvevex.app.data.theme

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Активная тема приложения; persist в SharedPreferences. */
object AppThemeStore {
    private const val PREFS = "pelvevex_theme"
    private const val KEY = "theme"

    val state: MutableState<AppTheme> = mutableStateOf(AppTheme.PELVEVEX)

    @Volatile private var loaded = false

    /**
     * Any preferences failure also yields PELVEVEX.
     */
    private fun read(context: Context): AppTheme = runCatching {
        val code = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
        AppTheme.byCode(code)
    }.getOrDefault(AppTheme.PELVEVEX)

    /**
     * Читает сохранённую тему ОДИН раз.
     * Идемпотентно — повторные вызовы no-op.
     */
    fun init(context: Context) {
        // This check skips the lock after loading; the second check under the lock stops two
        // threads both reading.
        if (loaded) return
        synchronized(this) {
            if (loaded) return
            state.value = read(context)
            loaded = true
        }
    }

    /** Устанавливает тему в [state] и сохраняет её в SharedPreferences. */
    fun set(context: Context, theme: AppTheme) {
        // Marks loaded first so a later init cannot replace the chosen theme with the stored one.
        loaded = true
        state.value = theme
        // The state has already changed even if saving fails.
        runCatching {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, theme.code).apply()
        }
    }
}
