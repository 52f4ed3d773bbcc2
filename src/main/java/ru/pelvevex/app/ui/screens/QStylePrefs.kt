/*
 * Keeps the QR-style screen's settings in one private SharedPreferences file: a panel position for
 * each layout combination, collapse and orientation flags, a capped list of saved custom styles,
 * and recent colors. Each accessor fetches the preferences from the Context again and writes with
 * apply(), so the object holds no state of its own. Custom styles and recent colors are each
 * stored as one delimited string, which is read, changed as a list and written back whole.
 */
package ru.pelvevex.app.ui.screens

import android.content.Context
import android.content.SharedPreferences

/** Хранилище настроек QR-стилей (SharedPreferences pelvevex_qstyle). */
object QStylePrefs {
    private const val PREFS = "pelvevex_qstyle"
    const val CUSTOM_STYLES_MAX = 30 // лимит пользовательских (сохранённых) стилей
    private fun prefs(ctx: Context): SharedPreferences = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    /**
     * Returns NaN when nothing was saved for this combination, so callers can tell an unset
     * position from a stored coordinate.
     */
    fun posX(ctx: Context, vertical: Boolean, landscape: Boolean, collapsed: Boolean): Float =
        key(vertical, landscape, collapsed, "x").let { if (prefs(ctx).contains(it)) prefs(ctx).getFloat(it, Float.NaN) else Float.NaN }
    fun posY(ctx: Context, vertical: Boolean, landscape: Boolean, collapsed: Boolean): Float =
        key(vertical, landscape, collapsed, "y").let { if (prefs(ctx).contains(it)) prefs(ctx).getFloat(it, Float.NaN) else Float.NaN }
    fun savePos(ctx: Context, vertical: Boolean, landscape: Boolean, collapsed: Boolean, x: Float, y: Float) {
        // NaN is never written, so NaN always means no saved position to posX and posY.
        if (x.isNaN() || y.isNaN()) return
        prefs(ctx).edit().putFloat(key(vertical, landscape, collapsed, "x"), x).putFloat(key(vertical, landscape, collapsed, "y"), y).apply()
    }
    /**
     * Each flag combination has its own key per axis. For example, vertical, portrait, expanded
     * and "y" give "pos_v_p_e_y", making eight keys per axis.
     */
    private fun key(vertical: Boolean, landscape: Boolean, collapsed: Boolean, axis: String) =
        "pos_" + (if (vertical) "v" else "h") + "_" + (if (landscape) "l" else "p") + "_" + (if (collapsed) "c" else "e") + "_" + axis

    fun collapsed(ctx: Context): Boolean = prefs(ctx).getBoolean("collapsed", false)
    fun setCollapsed(ctx: Context, value: Boolean) { prefs(ctx).edit().putBoolean("collapsed", value).apply() }
    // Сворачивание блока встроенных стилей; по умолчанию свёрнут.
    fun builtInCollapsed(ctx: Context): Boolean = prefs(ctx).getBoolean("builtin_collapsed", true)
    fun setBuiltInCollapsed(ctx: Context, value: Boolean) { prefs(ctx).edit().putBoolean("builtin_collapsed", value).apply() }
    fun vertical(ctx: Context): Boolean = prefs(ctx).getBoolean("vertical", false)
    fun setVertical(ctx: Context, value: Boolean) { prefs(ctx).edit().putBoolean("vertical", value).apply() }

    // --- пользовательские стили (сохранённая кастомизация, max 30) ---
    fun customStyles(ctx: Context): List<String> {
        val raw = prefs(ctx).getString("custom_styles", "") ?: ""
        // Entries are separated by newlines and blank lines are dropped, so an encoded style must
        // not contain a newline.
        return if (raw.isBlank()) emptyList() else raw.split("\n").filter { it.isNotBlank() }
    }
    fun customStylesFull(ctx: Context): Boolean = customStyles(ctx).size >= CUSTOM_STYLES_MAX
    fun addCustomStyle(ctx: Context, encoded: String) {
        // The new style goes first. writeCustom keeps only the first 30 entries, so adding to a
        // full list drops the last one.
        val list = listOf(encoded) + customStyles(ctx)
        writeCustom(ctx, list)
    }
    fun updateCustomStyle(ctx: Context, index: Int, encoded: String) {
        val list = customStyles(ctx).toMutableList()
        // An index out of range is ignored and nothing is written.
        if (index in list.indices) { list[index] = encoded; writeCustom(ctx, list) }
    }
    fun deleteCustomStyle(ctx: Context, index: Int) {
        val list = customStyles(ctx).toMutableList()
        if (index in list.indices) { list.removeAt(index); writeCustom(ctx, list) }
    }
    private fun writeCustom(ctx: Context, list: List<String>) {
        prefs(ctx).edit().putString("custom_styles", list.take(CUSTOM_STYLES_MAX).joinToString("\n")).apply()
    }

    // Последние использованные цвета (по порядку, самые свежие первыми, не больше 8)
    fun recentColors(ctx: Context): List<String> {
        val raw = prefs(ctx).getString("recent_colors", "") ?: ""
        return if (raw.isBlank()) emptyList() else raw.split(",").filter { it.isNotBlank() }
    }
    fun addRecentColor(ctx: Context, hex: String) {
        // "#FF00AA" becomes "ff00aa". Any input that is not six characters after this is ignored.
        val clean = hex.removePrefix("#").lowercase()
        if (clean.length != 6) return
        // An existing color moves to the front instead of being duplicated. Adding "a" to [b, a,
        // c] gives [a, b, c], cut to 8 entries.
        val list = (listOf(clean) + recentColors(ctx).filter { it != clean }).take(8)
        prefs(ctx).edit().putString("recent_colors", list.joinToString(",")).apply()
    }
}
