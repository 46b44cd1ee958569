/*
 * Opens the QueueEvent database at schema version 1 through the configured SQLite helper factory.
 * On first creation it builds the single table, and on every open it initializes the invalidation
 * tracker. Its DAO is created lazily, at most once per database, and clearAllTables empties the
 * table inside a transaction.
 */
package com.tenjin.android.store;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.tracking.QueueEventDao;
import app.tracking.QueueEventDaoImpl;

/**
 * What Room's annotation processor would generate for QueueEventDatabase: the schema of the
 * QueueEvent table (ids that SQLite assigns, params as JSON text, dates as epoch milliseconds),
 * its invalidation tracker and the DAO.
 */
public final class QueueEventDatabase_Impl extends QueueEventDatabase {
    private volatile QueueEventDao queueEventDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Room keeps the two identity strings in the database and compares them on open. If they
        // stop matching the schema created below, opening fails.
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // With AUTOINCREMENT, SQLite never reuses an id, even after rows are deleted. The
                // params, date and endpoint columns may hold null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `QueueEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `params` TEXT, `date` INTEGER, `endpoint` TEXT)");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `QueueEvent`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Setting mDatabase and initializing the tracker on open is what lets change
                // notifications work for this connection.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        }, "queue-event-schema-1", "queue-event-schema-1");
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The tracker watches only QueueEvent, so writes to that table are the only ones that
        // notify observers.
        return new InvalidationTracker(this, "QueueEvent");
    }

    @Override
    public void clearAllTables() {
        // Calling this on the main thread throws. The DELETE is committed only if it completes;
        // otherwise endTransaction rolls it back.
        assertNotMainThread();
        beginTransaction();
        try {
            getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `QueueEvent`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Room checks that the converters listed for QueueEventDao are present when the database
        // is built.
        return Collections.singletonMap(QueueEventDao.class, QueueEventDaoImpl.getRequiredConverters());
    }

    @Override
    public QueueEventDao queueEventDao() {
        // The double-checked lock on a volatile field makes concurrent first calls share a single
        // QueueEventDaoImpl.
        if (queueEventDao == null) {
            synchronized (this) {
                if (queueEventDao == null) {
                    queueEventDao = new QueueEventDaoImpl(this);
                }
            }
        }
        return queueEventDao;
    }
}
