package com.dorbefen.locationmanager.data;

import org.json.JSONObject;

/**
 * A stored location: its row id and the location's JSON.
 */
public class LocationRecord {
    public final long id;
    public final JSONObject json;

    public LocationRecord(long id, JSONObject json) {
        this.id = id;
        this.json = json;
    }
}
