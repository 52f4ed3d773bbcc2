package ru.pelvevex.app.data.auth

import android.content.Context
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import ru.pelvevex.app.data.cache.CachedMessage
import ru.pelvevex.app.data.cache.ChatCacheDb

/**
 * Персональный кэш сообщений на устройство — по одной записи на сообщение
 * (Room/SQLite), ключ — vid диалога.
 */
object MessageCache {
    /**
     * LOAD is below KEEP, so the window shown at once always fits inside what trim leaves.
     */
    private const val LOAD = 300    // сколько последних показывать из кэша мгновенно
    private const val KEEP = 500    // сколько последних хранить локально (с запасом)

    private val gson = Gson()
    /**
     * With SupervisorJob, one failed write does not cancel the scope for later saves.
     */
    private val io = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private fun dao(ctx: Context) = ChatCacheDb.get(ctx).dao()

    /**
     * Последние сообщения из локального кэша — сразу, без сети.
     * Повреждённые записи пропускаются, ошибки чтения дают пустой список.
     */
    @Deprecated("Prefer loadAsync from coroutines; runBlocking can ANR on large DBs.")
    fun load(ctx: Context, vid: String): List<MessageDto> = runBlocking { loadAsync(ctx, vid) }

    suspend fun loadAsync(ctx: Context, vid: String): List<MessageDto> = withContext(Dispatchers.IO) {
        // A blank vid is never read or written, so no dialogs end up sharing one empty key.
        if (vid.isBlank()) return@withContext emptyList()
        val rows = try {
            dao(ctx).recent(vid, LOAD)
        } catch (_: Exception) {
            return@withContext emptyList()
        }
        rows.mapNotNull { r ->
            try { gson.fromJson(r.json, MessageDto::class.java) } catch (_: Exception) { null }
        }
    }

    /** Сохранить последнюю порцию в локальный кэш (фоново, в IO). */
    fun save(ctx: Context, vid: String, messages: List<MessageDto>) {
        if (vid.isBlank() || messages.isEmpty()) return
        // JSON is built before launch, so the cache stores the list as it was at call time.
        val entities = messages.map {
            CachedMessage(cacheKey = vid, messageId = it.id, json = gson.toJson(it))
        }
        // Fire-and-forget: save returns before the write, so a load right after may miss this
        // batch.
        io.launch {
            try {
                val d = dao(ctx)
                d.upsert(entities)
                // Trim runs after upsert so the new batch counts toward the KEEP limit.
                d.trim(vid, KEEP)
            } catch (_: Exception) { /* кэш необязателен */ }
        }
    }

    /** Удалить записи из локального кэша. */
    fun removeIds(ctx: Context, vid: String, ids: List<Long>) {
        if (vid.isBlank() || ids.isEmpty()) return
        io.launch {
            try { dao(ctx).deleteIds(vid, ids) } catch (_: Exception) { /* необязательно */ }
        }
    }

    /** Полная очистка кэша диалога. */
    fun clear(ctx: Context, vid: String) {
        if (vid.isBlank()) return
        io.launch {
            try { dao(ctx).clearKey(vid) } catch (_: Exception) { /* необязательно */ }
        }
    }

}
