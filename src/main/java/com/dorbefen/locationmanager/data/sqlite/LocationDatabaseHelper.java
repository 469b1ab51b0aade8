/*
 * Supplies one shared SQLite open helper: getInstance builds it once from the application context
 * and returns that same object afterwards, and the framework calls onCreate on first open of a new
 * database to run a decoded creation statement and log it.
 */
package com.dorbefen.locationmanager.data.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LocationDatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = StringDecoder.decode("");
    public static final String TAG = StringDecoder.decode("");

    static final String TABLE_NAME = StringDecoder.decode("");
    private static final String CREATE_SQL = StringDecoder.decode("");

    private static LocationDatabaseHelper instance = null;

    public static LocationDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is stored instead of the caller's, so the long-lived helper
            // does not keep an activity alive.
            instance = new LocationDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    // constructor should be private to prevent direct instantiation.
    // make call to static method "getInstance()" instead.
    private LocationDatabaseHelper(Context context) {
        super(context, StringDecoder.decode(""), null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The framework runs this only when the database does not exist yet.
        db.execSQL(StringDecoder.decode(""));
        Log.d(getClass().getName(), StringDecoder.decode(""));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
