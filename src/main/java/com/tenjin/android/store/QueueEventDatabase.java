package com.tenjin.android.store;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.tracking.QueueEventDao;

/**
 * The event cache's Room database: one table, QueueEvent. Room.databaseBuilder finds its
 * implementation, QueueEventDatabase_Impl, by name.
 */
public abstract class QueueEventDatabase extends RoomDatabase {
    /**
     * volatile, so the double-checked lock hands other threads a fully built database.
     */
    private static volatile QueueEventDatabase instance;

    /**
     * The one instance for the app, opened on first use.
     */
    public static QueueEventDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (QueueEventDatabase.class) {
                if (instance == null) {
                    // The application context keeps an activity passed in from being held for the
                    // life of the app.
                    instance = Room.databaseBuilder(context.getApplicationContext(), QueueEventDatabase.class, "tenjin_queue_events.db").build();
                }
            }
        }
        return instance;
    }

    /**
     * The DAO of the QueueEvent table.
     */
    public abstract QueueEventDao queueEventDao();
}
