/*
 * Stores and reads cached chat messages per chat key, with each row addressed by its (cacheKey,
 * messageId) pair. Queries order rows by messageId, so a larger id counts as a newer message.
 */
package ru.pelvevex.app.data.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ChatCacheDao {

    @Query(
        "SELECT * FROM (SELECT * FROM cached_message WHERE cacheKey = :key " +
            "ORDER BY messageId DESC LIMIT :limit) ORDER BY messageId ASC",
    )
    /**
     * The inner query takes the newest limit rows and the outer query flips them to ascending, so
     * ids 1..10 with limit 3 return 8, 9, 10.
     */
    suspend fun recent(key: String, limit: Int): List<CachedMessage>

    /**
     * REPLACE on the composite key makes re-inserting a message overwrite its stored JSON instead
     * of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(rows: List<CachedMessage>)

    /** Оставляет только последние [keep] сообщений ключа — не даём кешу расти бесконечно. */
    @Query(
        "DELETE FROM cached_message WHERE cacheKey = :key AND messageId NOT IN " +
            "(SELECT messageId FROM cached_message WHERE cacheKey = :key " +
            "ORDER BY messageId DESC LIMIT :keep)",
    )
    /**
     * With ids 1..10 and keep 3, rows 1..7 are deleted.
     */
    suspend fun trim(key: String, keep: Int)

    /** Сбрасывает кэш чата целиком. */
    @Query("DELETE FROM cached_message WHERE cacheKey = :key")
    suspend fun clearKey(key: String)

    /** Точечно удаляет сообщения по id. */
    @Query("DELETE FROM cached_message WHERE cacheKey = :key AND messageId IN (:ids)")
    suspend fun deleteIds(key: String, ids: List<Long>)
}
