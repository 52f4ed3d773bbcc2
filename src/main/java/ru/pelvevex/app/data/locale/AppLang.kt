package ru.pelvevex.app.data.locale

/**
 * Языки интерфейса.
 * Хранится как код ("ru"/"en"/"ka") и применяется через [AppLocale].
 */
enum class AppLang(val code: String, val title: String) {
    RU("ru", "Русский"),
    EN("en", "English"),
    KA("ka", "ქართული");

    companion object {
        /**
         * A null or unknown code gives null, so callers choose the fallback.
         */
        fun byCode(code: String?): AppLang? = values().firstOrNull { it.code == code }
    }
}
