/*
 * Keeps up to eight colors, most recent first, in private SharedPreferences as a comma-separated
 * string of ints.
 */
package ru.pelvevex.app.ui.components

import android.content.Context

/** Recent colors, persisted to SharedPreferences. */
object QPalettePrefs {
    private const val PREFS = "pelvevex_palette"
    private const val KEY = "recent"
    private const val MAX = 8

    /**
     * Entries that do not parse are skipped, so a missing key gives an empty list.
     */
    fun recents(ctx: Context): List<Int> =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "")
            .orEmpty().split(",").mapNotNull { it.toIntOrNull() }

    fun add(ctx: Context, color: Int): List<Int> {
        // This moves the color to the front and drops any earlier copy. For example, adding B to
        // [A,B,C] gives [B,A,C].
        val list = (listOf(color) + recents(ctx).filterNot { it == color }).take(MAX)
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY, list.joinToString(",")).apply()
        return list
    }
}
