/*
 * Persists cached chat messages as JSON rows in the cached_message table, grouped by cacheKey and
 * ordered by messageId, through Room. Each DAO method wraps its SQL in a Callable that
 * CoroutinesRoom.execute runs against the continuation. Write methods open their own transaction,
 * commit it with setTransactionSuccessful, and close it with endTransaction. The trim and clearKey
 * statements are compiled once and reused through acquire and release. recent reads the newest
 * rows for a key and returns them oldest first.
 */
package ru.pelvevex.app.data.cache;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ChatCacheDao_Impl implements ChatCacheDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<CachedMessage> __insertionAdapterOfCachedMessage;
    private final SharedSQLiteStatement __preparedStmtOfClearKey;
    private final SharedSQLiteStatement __preparedStmtOfTrim;

    public ChatCacheDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfCachedMessage = new EntityInsertionAdapter<CachedMessage>(database) {
            @Override
            protected String createQuery() {
                // OR REPLACE makes a conflicting row overwrite the stored one instead of failing,
                // which is what gives upsert its semantics.
                return "INSERT OR REPLACE INTO `cached_message` (`cacheKey`,`messageId`,`json`) VALUES (?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, CachedMessage value) {
                // Bind positions 1 to 3 must follow the column order in the INSERT text above.
                statement.bindString(1, value.getCacheKey());
                statement.bindLong(2, value.getMessageId());
                statement.bindString(3, value.getJson());
            }
        };
        // Keeps only the newest `keep` messages for the given cache key.
        this.__preparedStmtOfTrim = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The key is bound twice, once for the outer filter and once for the subquery. For
                // example, ids 1 to 5 with keep 3 give a subquery of 5, 4 and 3, so ids 1 and 2
                // are deleted.
                return "DELETE FROM cached_message WHERE cacheKey = ? AND messageId NOT IN (SELECT messageId FROM cached_message WHERE cacheKey = ? ORDER BY messageId DESC LIMIT ?)";
            }
        };
        this.__preparedStmtOfClearKey = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every row for the key, whatever its messageId.
                return "DELETE FROM cached_message WHERE cacheKey = ?";
            }
        };
    }

    @Override
    public Object upsert(final List<CachedMessage> list, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The whole list is inserted in one transaction. If an insert throws,
                // setTransactionSuccessful is skipped and endTransaction rolls back every row in
                // the batch.
                ChatCacheDao_Impl.this.__db.beginTransaction();
                try {
                    ChatCacheDao_Impl.this.__insertionAdapterOfCachedMessage.insert(list);
                    ChatCacheDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    ChatCacheDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object recent(String key, int limit, Continuation<? super List<CachedMessage>> continuation) {
        // The inner query picks the newest limit rows in descending order, and the outer query
        // flips them to ascending. For example, ids 10 to 14 with limit 3 give 14, 13 and 12,
        // which are returned as 12, 13 and 14. The 2 is the number of bind arguments.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM (SELECT * FROM cached_message WHERE cacheKey = ? ORDER BY messageId DESC LIMIT ?) ORDER BY messageId ASC", 2);
        query.bindString(1, key);
        query.bindLong(2, limit);
        // The signal lets a cancelled coroutine abort a query that is still running.
        final CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.__db, false, cancellationSignal, new Callable<List<CachedMessage>>() {
            @Override
            public List<CachedMessage> call() throws Exception {
                Cursor cursor = DBUtil.query(ChatCacheDao_Impl.this.__db, query, false, cancellationSignal);
                try {
                    // Columns are looked up by name, so a schema without one of these columns
                    // throws here rather than reading wrong data.
                    int cacheKeyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cacheKey");
                    int messageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "messageId");
                    int jsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "json");
                    ArrayList<CachedMessage> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(new CachedMessage(cursor.getString(cacheKeyIndex), cursor.getLong(messageIdIndex), cursor.getString(jsonIndex)));
                    }
                    return arrayList;
                } finally {
                    // The cursor is closed and the pooled query released on every path. The query
                    // must not be touched after release.
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteIds(final String key, final List<Long> list, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The IN list varies in length, so this SQL is built and compiled on each call
                // rather than held in a shared statement. appendPlaceholders writes one
                // placeholder per id, for example ?,?,? for three ids.
                StringBuilder builder = StringUtil.newStringBuilder();
                builder.append("DELETE FROM cached_message WHERE cacheKey = ");
                builder.append("?");
                builder.append(" AND messageId IN (");
                StringUtil.appendPlaceholders(builder, list.size());
                builder.append(")");
                SupportSQLiteStatement statement = ChatCacheDao_Impl.this.__db.compileStatement(builder.toString());
                statement.bindString(1, key);
                // Index 1 holds the key, so ids start at 2. Unboxing a null element in the list
                // throws NullPointerException.
                int i = 2;
                for (Long id : list) {
                    statement.bindLong(i, id);
                    i++;
                }
                // The statement is compiled before the transaction opens, and only its execution
                // is transactional.
                ChatCacheDao_Impl.this.__db.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    ChatCacheDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    ChatCacheDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object trim(final String key, final int keep, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The shared statement is released in the outer finally so that a failed delete
                // still returns it for reuse.
                SupportSQLiteStatement statement = ChatCacheDao_Impl.this.__preparedStmtOfTrim.acquire();
                statement.bindString(1, key);
                statement.bindString(2, key);
                // With keep 0 the subquery is empty and every row for the key is deleted. A
                // negative keep means no limit in SQLite, so nothing is deleted.
                statement.bindLong(3, keep);
                try {
                    ChatCacheDao_Impl.this.__db.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        ChatCacheDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        ChatCacheDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    ChatCacheDao_Impl.this.__preparedStmtOfTrim.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object clearKey(final String key, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Follows the same acquire, transaction and release order as trim, binding only
                // the key.
                SupportSQLiteStatement statement = ChatCacheDao_Impl.this.__preparedStmtOfClearKey.acquire();
                statement.bindString(1, key);
                try {
                    ChatCacheDao_Impl.this.__db.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        ChatCacheDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        ChatCacheDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    ChatCacheDao_Impl.this.__preparedStmtOfClearKey.release(statement);
                }
            }
        }, continuation);
    }

    /**
     * The DAO needs no type converters, so the list is empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
