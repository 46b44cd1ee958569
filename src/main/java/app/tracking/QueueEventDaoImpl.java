/*
 * Implements QueueEventDao on a Room table named QueueEvent with columns id, params, date and
 * endpoint. Writes run inside a database transaction that commits only once
 * setTransactionSuccessful is reached, so an exception rolls the change back. Insert and delete
 * use Room entity adapters that bind a QueueEvent into prepared statements. The two queries build
 * a pooled RoomSQLiteQuery, walk the cursor and rebuild QueueEvent objects through
 * QueueEventConverters. Each public method makes Room's not-suspending-transaction check before
 * touching the database.
 */
package app.tracking;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked", "deprecation"})
public final class QueueEventDaoImpl implements QueueEventDao {
    // Shared by every adapter and query; all statements are prepared against this database.
    private final RoomDatabase database;

    // Binds a QueueEvent's fields into the prepared insert and is reused across calls.
    private final EntityInsertionAdapter<QueueEvent> insertAdapter;

    private final EntityDeletionOrUpdateAdapter<QueueEvent> deleteAdapter;

    private final SharedSQLiteStatement deleteAllAdapter;

    // Pooled prepared delete for deleteBefore; it is acquired and released around each use.
    private final SharedSQLiteStatement deleteBeforeAdapter;

    public QueueEventDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        this.insertAdapter = new EntityInsertionAdapter<QueueEvent>(__db) {
            @Override
            public String createQuery() {
                // nullif sends an eventId of 0 as NULL and any other value as itself, so a new
                // event with id 0 leaves the id to the table, while an event with id 42 is written
                // as 42. OR ABORT makes a clash with an existing id fail the insert.
                return "INSERT OR ABORT INTO `QueueEvent` (`id`,`params`,`date`,`endpoint`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, QueueEvent value) {
                // Bind positions 1 to 4 follow the column order in the INSERT text.
                statement.bindLong(1, value.getEventId());
                // Params and date are stored as JSON text and epoch milliseconds; a null value
                // binds SQL NULL.
                final String _tmp = QueueEventConverters.paramsToJson(value.getParams());
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _tmp);
                }
                final Long _tmp_1 = QueueEventConverters.dateToTimestamp(value.getDate());
                if (_tmp_1 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, _tmp_1);
                }
                // Checked despite the NonNull mark, because a QueueEvent from the no-arg
                // constructor can still hold null.
                if (value.getEndpoint() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getEndpoint());
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<QueueEvent>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `QueueEvent` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, QueueEvent value) {
                // Only the id is bound, so deletion matches rows by id alone and ignores the other
                // fields.
                statement.bindLong(1, value.getEventId());
            }
        };
        this.deleteAllAdapter = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM QueueEvent";
                return query;
            }
        };
        this.deleteBeforeAdapter = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM QueueEvent WHERE date < ?";
                return query;
            }
        };
    }

    @Override
    public long insert(final QueueEvent event) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Returns the row id reported for the new row; if the insert throws,
            // setTransactionSuccessful is skipped and the change is rolled back.
            final long _result = insertAdapter.insertAndReturnId(event);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            // Runs on every path; if the success mark was not reached, the transaction's changes
            // are discarded.
            database.endTransaction();
        }
    }

    @Override
    public void delete(final QueueEvent event) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The count of deleted rows is ignored; an event whose id is not in the table deletes
            // nothing.
            deleteAdapter.handle(event);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteBefore(final Date dateStamp) {
        database.assertNotSuspendingTransaction();
        // Acquired before binding and released in finally, so the pooled statement is returned
        // even when the delete fails.
        final SupportSQLiteStatement _stmt = deleteBeforeAdapter.acquire();
        final Long _tmp = QueueEventConverters.dateToTimestamp(dateStamp);
        // A null date binds NULL, and date < NULL is never true in SQL, so nothing is deleted.
        if (_tmp == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindLong(1, _tmp);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteBeforeAdapter.release(_stmt);
        }
    }

    @Override
    public List<QueueEvent> getEventsSince(final Date dateStamp) {
        // Inclusive lower bound with the newest rows first; a null date likewise matches no rows
        // and yields an empty list.
        final String _sql = "SELECT * FROM QueueEvent WHERE date >= ? ORDER BY date DESC";
        // The 1 is the number of bind arguments in the SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        final Long _tmp = QueueEventConverters.dateToTimestamp(dateStamp);
        if (_tmp == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, _tmp);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are resolved once by name, throwing if a column is missing, then
            // reused for every row.
            final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfEndpoint = CursorUtil.getColumnIndexOrThrow(_cursor, "endpoint");
            final List<QueueEvent> _result = new ArrayList<QueueEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final QueueEvent _item;
                _item = new QueueEvent();
                final int _tmpEventId;
                // The id column is read as an int to fit the eventId field.
                _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
                _item.setEventId(_tmpEventId);
                final Map<String, String> _tmpParams;
                final String _tmp_1;
                // A NULL column gives null params; otherwise the stored JSON text is parsed back
                // into a map.
                if (_cursor.isNull(_cursorIndexOfParams)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfParams);
                }
                _tmpParams = QueueEventConverters.parseParams(_tmp_1);
                _item.setParams(_tmpParams);
                final Date _tmpDate;
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfDate);
                }
                _tmpDate = QueueEventConverters.timestampToDate(_tmp_2);
                _item.setDate(_tmpDate);
                final String _tmpEndpoint;
                if (_cursor.isNull(_cursorIndexOfEndpoint)) {
                    _tmpEndpoint = null;
                } else {
                    _tmpEndpoint = _cursor.getString(_cursorIndexOfEndpoint);
                }
                _item.setEndpoint(_tmpEndpoint);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query return pooled resources even when reading
            // fails.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<QueueEvent> getEventsByParams(final String paramsStr) {
        // Compares the stored JSON text exactly, so a map serialized in another key order, such as
        // {"b":"2","a":"1"} against {"a":"1","b":"2"}, does not match; a null argument binds NULL,
        // which equals nothing.
        final String _sql = "SELECT * FROM QueueEvent WHERE params == ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (paramsStr == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, paramsStr);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfEndpoint = CursorUtil.getColumnIndexOrThrow(_cursor, "endpoint");
            final List<QueueEvent> _result = new ArrayList<QueueEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final QueueEvent _item;
                _item = new QueueEvent();
                final int _tmpEventId;
                _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
                _item.setEventId(_tmpEventId);
                final Map<String, String> _tmpParams;
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfParams)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfParams);
                }
                _tmpParams = QueueEventConverters.parseParams(_tmp);
                _item.setParams(_tmpParams);
                final Date _tmpDate;
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfDate);
                }
                _tmpDate = QueueEventConverters.timestampToDate(_tmp_1);
                _item.setDate(_tmpDate);
                final String _tmpEndpoint;
                if (_cursor.isNull(_cursorIndexOfEndpoint)) {
                    _tmpEndpoint = null;
                } else {
                    _tmpEndpoint = _cursor.getString(_cursorIndexOfEndpoint);
                }
                _item.setEndpoint(_tmpEndpoint);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Declares no required type converter classes; conversions are called directly through
    // QueueEventConverters.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
