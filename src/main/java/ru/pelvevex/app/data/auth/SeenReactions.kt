/*
 * Reads and writes one JSON file per user id, and any read or write error is swallowed: load
 * returns an empty map and save or clear do nothing.
 */
package ru.pelvevex.app.data.auth

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

// Локальный кэш реакций (Int → Int) для пользователя vid, хранится JSON-файлом в cacheDir.
// Держим не больше MAX записей с наибольшими ключами.
object SeenReactions {
    private const val MAX = 400
    private val gson = Gson()

    private fun file(ctx: Context, vid: String) =
        File(ctx.cacheDir, "seenreact_" + vid.replace(Regex("[^A-Za-z0-9_]"), "_") + ".json")

    fun load(ctx: Context, vid: String): Map<Int, Int> =
        try {
            val f = file(ctx, vid)
            // Gson returns null for an empty file, which also becomes an empty map.
            if (f.exists()) gson.fromJson<Map<Int, Int>>(f.readText(), object : TypeToken<Map<Int, Int>>() {}.type)
                ?: emptyMap()
            else emptyMap()
        } catch (e: Exception) { emptyMap() }

    fun save(ctx: Context, vid: String, seen: Map<Int, Int>) {
        // Unlike load and clear, a blank id is skipped here.
        if (vid.isBlank()) return
        val capped: Map<Int, Int> = if (seen.size > MAX) {
            // With 401 entries, only the smallest key is dropped.
            seen.entries.sortedByDescending { it.key }.take(MAX).associate { it.key to it.value }
        } else seen
        try {
            file(ctx, vid).writeText(gson.toJson(capped))
        } catch (e: Exception) {
            // ignore
        }
    }

    fun clear(ctx: Context, vid: String) {
        try { file(ctx, vid).delete() } catch (e: Exception) {}
    }
}
