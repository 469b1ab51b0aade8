/*
 * Sends every library message to android.util.Log under the single tag LocationManager, so all of
 * it can be filtered together. info, notice, status and sync log at info level, and the last three
 * add a prefix. warning, error, debug and trace map to Log.w, e, d and v. header prints the title
 * between two rules, and footer prints one rule to close the block.
 */
package com.dorbefen.locationmanager;

import android.util.Log;

/**
 * The library's log, over android.util.Log under one tag. header and footer frame a block of lines.
 */
class TSLog {
    static final String TAG = "LocationManager";
    private static final String RULE = "----------------------------------------";

    static void header(String title) {
        Log.i(TAG, RULE);
        Log.i(TAG, "| " + title);
        Log.i(TAG, RULE);
    }

    static void footer() {
        Log.i(TAG, RULE);
    }

    static void info(String message) {
        Log.i(TAG, message);
    }

    static void notice(String message) {
        Log.i(TAG, "notice: " + message);
    }

    static void status(String message) {
        Log.i(TAG, "status: " + message);
    }

    static void sync(String message) {
        Log.i(TAG, "sync: " + message);
    }

    static void warning(String message) {
        Log.w(TAG, message);
    }

    static void error(String message) {
        Log.e(TAG, message);
    }

    static void debug(String message) {
        Log.d(TAG, message);
    }

    static void trace(String message) {
        Log.v(TAG, message);
    }
}
