package ru.pelvevex.app.data.cache

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * Room-кэш сообщений чатов: одна строка на сообщение, само сообщение
 * хранится сериализованным в JSON.
 */
@Entity(tableName = "cached_message", indices = [Index("cacheKey")], primaryKeys = ["cacheKey", "messageId"])
data class CachedMessage(
    /** Ключ чата. */
    @ColumnInfo(name = "cacheKey") val cacheKey: String,
    @ColumnInfo(name = "messageId") val messageId: Long,
    /** Сообщение в виде JSON. */
    @ColumnInfo(name = "json") val json: String,
)
