/*
 * Keeps one process-wide Room database for the message cache, which callers reach through get()
 * and then dao().
 */
package ru.pelvevex.app.data.cache

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [CachedMessage::class], version = 1, exportSchema = false)
abstract class ChatCacheDb : RoomDatabase() {

    abstract fun dao(): ChatCacheDao

    companion object {
        /**
         * Volatile makes an instance assigned under the lock visible to threads that read it
         * without locking.
         */
        @Volatile
        private var instance: ChatCacheDb? = null

        /**
         * The second null check inside synchronized stops two threads from each building a
         * database.
         */
        fun get(ctx: Context): ChatCacheDb = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(
                ctx.applicationContext,
                ChatCacheDb::class.java,
                "chat_cache.db",
            )
                // При смене схемы кэш пересоздаётся с нуля, без миграций.
                .fallbackToDestructiveMigration()
                .build()
                .also { instance = it }
        }
    }
}
