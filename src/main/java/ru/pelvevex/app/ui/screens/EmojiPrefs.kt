package ru.pelvevex.app.ui.screens

import android.content.Context

object EmojiPrefs {
    private const val PREFS = "pelvevex_emoji"
    private const val KEY_RECENT = "recent"
    private const val KEY_TONE = "tone"
    private const val MAX_RECENT = 40

    /* ------- кастомная высота панели эмодзи ------- */
    private fun keyDp(landscape: Boolean) = if (landscape) "kbdL" else "kbdP"
    /** Минимальная высота панели. */
    fun keyboardFloor(landscape: Boolean) = if (landscape) 200 else 300
    /** Фактическая высота панели = max(сохранённое, минимум). */
    fun keyboardHeight(ctx: Context, landscape: Boolean): Int {
        val saved = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(keyDp(landscape), 0)
        // Unset (0) or low values yield the floor, e.g. portrait saved 250 gives 300.
        return maxOf(saved, keyboardFloor(landscape))
    }
    /** Сырое сохранённое значение (0 = не трогали). */
    fun rawKeyboardHeight(ctx: Context, landscape: Boolean): Int =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(keyDp(landscape), 0)

    fun setKeyboardHeight(ctx: Context, landscape: Boolean, dp: Int) {
        // Out-of-range values are ignored and the previous height stays; a stored 150 still reads
        // back as the floor, 200 or 300.
        if (dp !in 150..520) return
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putInt(keyDp(landscape), dp).apply()
    }

    /** Недавно использованные эмодзи — от частых к редким. */
    fun recents(ctx: Context): List<String> {
        val raw = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_RECENT, "").orEmpty()
        if (raw.isBlank()) return emptyList()
        return raw.split(";").mapNotNull { e ->
            val cut = e.lastIndexOf('|'); if (cut <= 0) null else e.substring(0, cut) to (e.substring(cut + 1).toIntOrNull() ?: 1)
        }.sortedByDescending { it.second }.map { it.first }
    }

    /** Увеличить частоту эмодзи и пересортировать (храним "emoji|count"). Самые частые — впереди. */
    fun addRecent(ctx: Context, emoji: String) {
        val p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val cur = p.getString(KEY_RECENT, "").orEmpty()
        // Empty or malformed entries (no '|', or '|' first) are skipped, an unreadable count
        // becomes 1, and a repeated emoji keeps its last count.
        val map = cur.split(";").mapNotNull { e ->
            val cut = e.lastIndexOf('|'); if (cut <= 0) null else e.substring(0, cut) to (e.substring(cut + 1).toIntOrNull() ?: 1)
        }.toMap().toMutableMap()
        map[emoji] = (map[emoji] ?: 0) + 1
        // The picked emoji is always kept and stays ahead on equal counts; the others fill the
        // remaining slots, most frequent first.
        val mine = map.entries.first { it.key == emoji }
        val next = (listOf(mine) + map.entries.filter { it.key != emoji }.sortedByDescending { it.value }
            .take(MAX_RECENT - 1)).sortedByDescending { it.value }
        p.edit().putString(KEY_RECENT, next.joinToString(";") { "${it.key}|${it.value}" }).apply()
    }

    /** Сохранённый skin tone ("" по умолчанию). */
    fun tone(ctx: Context): String = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TONE, "").orEmpty()
    fun setTone(ctx: Context, tone: String) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TONE, tone).apply()
    }
}
