package com.dorbefen.locationmanager.data;

import java.util.List;

import org.json.JSONObject;

/**
 * Where the service keeps its locations until they are uploaded or handed to the app.
 */
public interface LocationStore {
    void init();

    /** Drops the records older than the given number of days. */
    void prune(int days);

    /**
     * Stores a location, keeping at most maxRecords (dropping the oldest); 0 keeps none, and a
     * negative maxRecords sets no cap.
     */
    boolean persist(JSONObject json, int maxRecords);

    List<LocationRecord> all();

    /** The records not locked, now marked locked so that a running upload doesn't send them twice. */
    List<LocationRecord> allWithLocking();

    void unlock(LocationRecord record);

    void unlockAll(List<LocationRecord> records);

    void destroy(LocationRecord record);

    void destroyAll(List<LocationRecord> records);

    /** The number of records, or -1 when they can't be counted. */
    int count();

    boolean clear();

    void close();
}
