/*
 * Stores each location as a row holding its JSON text, a created time in milliseconds and a locked
 * flag, in the table that LocationDatabaseHelper names. Every public method is synchronized on the
 * store and reaches the writable database lazily through db(), which reopens it after close.
 * persist trims the oldest rows and inserts the new one in one transaction. allWithLocking reads
 * the unlocked rows and marks them locked in one transaction. Locked rows stay out of later
 * allWithLocking results until unlock or destroy handles them. count and clear report an
 * SQLException as -1 or false instead of throwing.
 */
package com.dorbefen.locationmanager.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorbefen.locationmanager.data.LocationRecord;
import com.dorbefen.locationmanager.data.LocationStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The LocationStore over the library's SQLite database, one row a location.
 */
public class SqliteLocationStore implements LocationStore {
    private static final String TAG = SqliteLocationStore.class.getSimpleName();
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_JSON = "json";
    private static final String COLUMN_CREATED = "created";
    private static final String COLUMN_LOCKED = "locked";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final LocationDatabaseHelper helper;
    private SQLiteDatabase database;

    public SqliteLocationStore(Context context) {
        helper = LocationDatabaseHelper.getInstance(context);
    }

    /**
     * Reopens through the helper when close() has nulled the field or the database was closed some
     * other way.
     */
    private SQLiteDatabase db() {
        if (database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void init() {
        db();
    }

    public synchronized void prune(int days) {
        // DAY_MILLIS is a long, so the product is computed in long arithmetic. With days 1, rows
        // created more than 86,400,000 ms ago are deleted. With days 0, every row created before
        // now is deleted.
        long oldest = System.currentTimeMillis() - days * DAY_MILLIS;
        int deleted = db().delete(LocationDatabaseHelper.TABLE_NAME, COLUMN_CREATED + " < ?",
                new String[] {String.valueOf(oldest)});
        Log.d(TAG, "Pruned " + deleted + " records older than " + days + " days");
    }

    public synchronized boolean persist(JSONObject json, int maxRecords) {
        // A cap of 0 stores nothing and reports false, without opening a transaction.
        if (maxRecords == 0) {
            return false;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Makes room for the new row. With maxRecords 100 and 100 rows, overflow is 1 and one
            // row goes; with 40 rows, overflow is negative and nothing is deleted. If count fails
            // with -1, overflow is below zero too, so nothing is trimmed.
            int overflow = maxRecords > 0 ? count() - maxRecords + 1 : 0;
            if (overflow > 0) {
                // The lowest ids are taken as the oldest rows. The LIMIT is the overflow computed
                // above.
                db.execSQL("DELETE FROM " + LocationDatabaseHelper.TABLE_NAME + " WHERE " + COLUMN_ID + " IN (SELECT "
                        + COLUMN_ID + " FROM " + LocationDatabaseHelper.TABLE_NAME + " ORDER BY " + COLUMN_ID
                        + " LIMIT ?)", new Object[] {overflow});
            }
            ContentValues values = new ContentValues();
            values.put(COLUMN_JSON, json.toString());
            values.put(COLUMN_CREATED, System.currentTimeMillis());
            values.put(COLUMN_LOCKED, 0);
            // Returning here skips setTransactionSuccessful, so endTransaction rolls back the trim
            // as well.
            if (db.insert(LocationDatabaseHelper.TABLE_NAME, null, values) == -1) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    public synchronized List<LocationRecord> all() {
        return query(null);
    }

    public synchronized List<LocationRecord> allWithLocking() {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // The read and the lock marks commit together. If either step throws, the transaction
            // rolls back and the rows stay unlocked.
            List<LocationRecord> records = query(COLUMN_LOCKED + " = 0");
            setLocked(records, true);
            db.setTransactionSuccessful();
            return records;
        } finally {
            db.endTransaction();
        }
    }

    private List<LocationRecord> query(String selection) {
        List<LocationRecord> records = new ArrayList<>();
        // Only the id and JSON columns are read, ordered by id ascending, so the oldest rows come
        // first.
        Cursor cursor = db().query(LocationDatabaseHelper.TABLE_NAME, new String[] {COLUMN_ID, COLUMN_JSON},
                selection, null, null, null, COLUMN_ID + " ASC");
        try {
            while (cursor.moveToNext()) {
                try {
                    // Column 0 is the id and column 1 is the JSON, in the order of the projection
                    // above.
                    records.add(new LocationRecord(cursor.getLong(0), new JSONObject(cursor.getString(1))));
                } catch (JSONException e) {
                    // A row whose JSON cannot be parsed is left out of the result but stays in the
                    // table. Because allWithLocking locks only the returned records, that row is
                    // never locked.
                    Log.w(TAG, "Skipped record " + cursor.getLong(0) + ": " + e.getMessage());
                }
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    private void setLocked(List<LocationRecord> records, boolean locked) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_LOCKED, locked ? 1 : 0);
        SQLiteDatabase db = db();
        for (LocationRecord record : records) {
            // Runs one UPDATE per record; an id that is no longer in the table updates nothing.
            db.update(LocationDatabaseHelper.TABLE_NAME, values, COLUMN_ID + " = ?",
                    new String[] {String.valueOf(record.id)});
        }
    }

    public synchronized void unlock(LocationRecord record) {
        unlockAll(Collections.singletonList(record));
    }

    public synchronized void unlockAll(List<LocationRecord> records) {
        setLocked(records, false);
    }

    public synchronized void destroy(LocationRecord record) {
        destroyAll(Collections.singletonList(record));
    }

    public synchronized void destroyAll(List<LocationRecord> records) {
        SQLiteDatabase db = db();
        for (LocationRecord record : records) {
            db.delete(LocationDatabaseHelper.TABLE_NAME, COLUMN_ID + " = ?", new String[] {String.valueOf(record.id)});
        }
    }

    public synchronized int count() {
        try {
            // A failure becomes -1, which persist's overflow calculation treats as nothing to
            // trim.
            return (int) DatabaseUtils.queryNumEntries(db(), LocationDatabaseHelper.TABLE_NAME);
        } catch (SQLException e) {
            Log.e(TAG, "Could not count the records: " + e.getMessage());
            return -1;
        }
    }

    public synchronized boolean clear() {
        try {
            db().delete(LocationDatabaseHelper.TABLE_NAME, null, null);
            return true;
        } catch (SQLException e) {
            Log.e(TAG, "Could not clear the records: " + e.getMessage());
            return false;
        }
    }

    public synchronized void close() {
        // Nulling the field makes the next db() call reopen the database through the helper.
        helper.close();
        database = null;
    }
}
