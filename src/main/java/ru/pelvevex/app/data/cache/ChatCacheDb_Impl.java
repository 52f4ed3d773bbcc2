/*
 * Builds and opens the SQLite store behind ChatCacheDb. createOpenHelper wires a RoomOpenHelper
 * delegate that creates, drops, opens and validates the single cached_message table, then passes
 * that callback to the configured open-helper factory. The invalidation tracker watches the same
 * table so observers learn of writes. clearAllTables empties the table in one transaction. dao()
 * lazily builds one ChatCacheDao_Impl that every caller shares. The identity hash stored in
 * room_master_table on create and the hash handed to the delegate are what Room compares when it
 * opens an existing file.
 */
package ru.pelvevex.app.data.cache;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room 2.6.1 output for ChatCacheDb, which Room.databaseBuilder finds by name. The schema is the
 * one table of CachedMessage; the identity hash is the one Room computes for it, so a file written
 * by the generated code of another build opens here without a destructive migration.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatCacheDb_Impl extends ChatCacheDb {
    // Built on the first call of dao(). It is volatile so the unsynchronised first read in dao()
    // on another thread sees a fully constructed instance.
    private volatile ChatCacheDao _chatCacheDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
        // Delegate for schema version 1. The two strings after it are the identity hash, which
        // must equal the one written in createAllTables, and the legacy hash that older files may
        // carry.
        final SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // The composite primary key and the cacheKey index follow the @Entity of
                // CachedMessage; every column is NOT NULL because no Kotlin property is nullable.
                db.execSQL("CREATE TABLE IF NOT EXISTS `cached_message` (`cacheKey` TEXT NOT NULL, `messageId` INTEGER NOT NULL, `json` TEXT NOT NULL, PRIMARY KEY(`cacheKey`, `messageId`))");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_cached_message_cacheKey` ON `cached_message` (`cacheKey`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Room reads the stored identity hash from the row with id 42 when opening. This
                // literal and the hash passed to RoomOpenHelper must change together.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a9a30bdb60c906440ae20814814e1396')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Runs on a destructive migration. The registered callbacks hear about it only
                // after the table is gone, so the cache they see is already empty.
                db.execSQL("DROP TABLE IF EXISTS `cached_message`");
                final List<? extends RoomDatabase.Callback> callbacks = mCallbacks;
                if (callbacks != null) {
                    for (RoomDatabase.Callback callback : callbacks) {
                        callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                final List<? extends RoomDatabase.Callback> callbacks = mCallbacks;
                if (callbacks != null) {
                    for (RoomDatabase.Callback callback : callbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The connection is stored and the invalidation tracker is initialised before the
                // user callbacks run. That way a callback that queries or observes already has a
                // ready database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                final List<? extends RoomDatabase.Callback> callbacks = mCallbacks;
                if (callbacks != null) {
                    for (RoomDatabase.Callback callback : callbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // This schema has no FTS tables, so there are no sync triggers for this call to
                // remove.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // The fourth Column argument is the position in the primary key, 0 for none.
                final HashMap<String, TableInfo.Column> columns = new HashMap<String, TableInfo.Column>(3);
                columns.put("cacheKey", new TableInfo.Column("cacheKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("messageId", new TableInfo.Column("messageId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                columns.put("json", new TableInfo.Column("json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> indices = new HashSet<TableInfo.Index>(1);
                indices.add(new TableInfo.Index("index_cached_message_cacheKey", false, Arrays.asList("cacheKey"), Arrays.asList("ASC")));
                final TableInfo expected = new TableInfo("cached_message", columns, foreignKeys, indices);
                // Reads the live table's structure. Any difference in columns, types, nullability,
                // key positions or the index fails validation, and the message carries both
                // descriptions.
                final TableInfo existing = TableInfo.read(db, "cached_message");
                if (!expected.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "cached_message(ru.pelvevex.app.data.cache.CachedMessage).\n"
                            + " Expected:\n" + expected + "\n"
                            + " Found:\n" + existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "a9a30bdb60c906440ae20814814e1396", "50c3194a3b66787723190d0360d0f499");
        // The file name comes from the builder configuration. A null name gives an in-memory
        // database.
        final SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(openCallback).build();
        return config.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
        // Only cached_message is tracked. With no FTS shadow tables or views, both maps stay
        // empty.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "cached_message");
    }

    @Override
    public void clearAllTables() {
        // This is blocking work. It throws on the main thread unless the builder allowed
        // main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `cached_message`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs even when the delete throws, and the unfinished transaction is
            // then rolled back. The FULL checkpoint that follows flushes the write-ahead log into
            // the main file before VACUUM reclaims the freed pages.
            super.endTransaction();
            // VACUUM cannot run inside a transaction, so it is skipped while one is still open.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Exposes the DAO's list of required converters, so the builder's supplied converters can
        // be checked against it.
        typeConvertersMap.put(ChatCacheDao.class, ChatCacheDao_Impl.getRequiredConverters());
        return typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // The schema is at version 1 with no auto-migrations. This set and the migration list
        // below are both empty.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<Migration>();
    }

    @Override
    public ChatCacheDao dao() {
        // Double-checked on the volatile field, so all callers share one DAO.
        if (_chatCacheDao != null) {
            return _chatCacheDao;
        }
        synchronized (this) {
            if (_chatCacheDao == null) {
                _chatCacheDao = new ChatCacheDao_Impl(this);
            }
            return _chatCacheDao;
        }
    }
}
