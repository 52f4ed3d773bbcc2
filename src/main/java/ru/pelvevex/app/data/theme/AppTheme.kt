package ru.pelvevex.app.data.theme

import androidx.annotation.StringRes
import ru.pelvevex.app.R

enum class AppTheme(val code: String, @StringRes val titleRes: Int) {
    PELVEVEX("pelvevex", R.string.theme_pelvevex),
    DARK("dark", R.string.theme_dark),
    LIGHT("light", R.string.theme_light);

    companion object {
        /**
         * A null or unknown code falls back to PELVEVEX, so any stored value maps to a theme.
         */
        fun byCode(code: String?): AppTheme = entries.firstOrNull { it.code == code } ?: PELVEVEX
    }
}
