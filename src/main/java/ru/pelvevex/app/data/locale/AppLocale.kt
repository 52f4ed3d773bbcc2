package ru.pelvevex.app.data.locale

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Переключение языка интерфейса в рантайме.
 *
 * Выбор сохраняется в SharedPreferences под ключом "lang".
 */
object AppLocale {
    private const val PREFS = "pelvevex_locale"
    private const val KEY_LANG = "lang"

    /** Текущий язык: последний выбор из настроек, иначе системный. По умолчанию (и для неизвестных system-языков) — RU. */
    fun current(context: Context): AppLang {
        // Any failure reading the preferences counts as no saved choice.
        val saved = runCatching {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LANG, null)
        }.getOrNull()
        return AppLang.byCode(saved)
            ?: AppLang.byCode(Locale.getDefault().language)
            ?: AppLang.RU
    }

    /** Сохраняет выбор. */
    fun save(context: Context, lang: AppLang) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_LANG, lang.code)
            .apply()
    }

    /** Применяет выбранную локаль к активити и пересоздаёт её, чтобы все строки встали на новый язык. */
    fun apply(activity: Activity, lang: AppLang) {
        // If the language already matches, nothing is saved and the activity is not recreated.
        if (current(activity) == lang) return
        save(activity, lang)
        val locale = Locale(lang.code)
        Locale.setDefault(locale)
        val appRes = activity.applicationContext.resources
        val cfg = Configuration(appRes.configuration).apply {
            setLocale(locale)
        }
        // This updates the application resources, so strings read through applicationContext also
        // follow the new language.
        @Suppress("DEPRECATION")
        appRes.updateConfiguration(cfg, appRes.displayMetrics)
        activity.recreate()
    }

    /**
     * Оборачивает base-контекст, подставляя в него выбранную локаль.
     * При ошибке возвращает исходный контекст.
     */
    fun wrap(base: Context): Context {
        return try {
            val lang = current(base)
            val locale = Locale(lang.code)
            Locale.setDefault(locale)
            val cfg = Configuration(base.resources.configuration).apply {
                setLocale(locale)
                // Layout direction follows the locale, so a right-to-left language would mirror
                // layouts.
                setLayoutDirection(locale)
            }
            base.createConfigurationContext(cfg)
        } catch (_: Throwable) {
            base
        }
    }
}
