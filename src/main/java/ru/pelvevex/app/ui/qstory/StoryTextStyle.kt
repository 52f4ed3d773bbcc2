/*
 * Lists the text styles, each with the string resource of its title in the UI; the text renderer
 * maps each style to a typeface, and NEON also gets glow shadows.
 */
package ru.pelvevex.app.ui.qstory

import androidx.annotation.StringRes
import ru.pelvevex.app.R

/** Стили текста; [titleRes] — название стиля в UI. */
enum class StoryTextStyle(@StringRes val titleRes: Int) {
    CLASSIC(R.string.font_classic),
    MODERN(R.string.font_modern),
    BOLD(R.string.font_bold),
    ITALIC(R.string.font_italic),
    SERIF(R.string.font_serif),
    ROUNDED(R.string.font_rounded),
    NEON(R.string.tool_neon),
    TYPEWRITER(R.string.font_typewriter),
    /**
     * STRONG is drawn with the same bold sans-serif typeface as BOLD.
     */
    STRONG(R.string.tool_strong),
}
