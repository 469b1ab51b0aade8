/*
 * Keeps one static registry of circular geofences keyed by request id, stores it as a JSON array
 * in a private SharedPreferences file, and registers the whole set with the Play services
 * GeofencingApi through one PendingIntent aimed at GeofenceService. initialize must run first
 * because it sets the API client, the service and the preferences, then restores the stored set
 * and registers it. Callers change the set through addGeofence, which touches memory only, and
 * then call persist and registerWithApi. Each instance holds one region, its trigger mask and a
 * cached Geofence built from them.
 */
package com.dorbefen.locationmanager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TSGeofence {
    private static String logTag = StringDecryptor.decrypt("");
    /**
     * Keyed by requestId, so adding a geofence with an existing id replaces the earlier entry.
     */
    private static Map geofences = new HashMap();
    private static String pendingKey;
    private static String missingIdError = StringDecryptor.decrypt("");
    private static String missingLatitudeError = StringDecryptor.decrypt("");
    private static String missingLongitudeError = StringDecryptor.decrypt("");
    private static String missingRadiusError = StringDecryptor.decrypt("");
    private static String missingTransitionError = StringDecryptor.decrypt("");
    /**
     * Filled by addAllFromJson and read by getMissingFieldsMessage. It is cleared only when an
     * addAllFromJson call starts, so it describes the first rejected entry of the last batch.
     */
    private static ArrayList missingFields = new ArrayList();
    /**
     * Set by registerWithApi and null until the first registration, so removeFromApi does nothing
     * before then.
     */
    public static PendingIntent geofencePendingIntent;

    /**
     * Null until initialize runs; persist and removeAll return early while it is null.
     */
    private static SharedPreferences preferences;

    public String requestId;
    public double latitude;
    public double longitude;
    public float radius;

    public boolean triggersEnter;
    public boolean triggersExit;
    public boolean triggersDwell;
    /**
     * Passed to setLoiteringDelay, which the Geofence API reads in milliseconds; it matters only
     * for dwell transitions.
     */
    public int loiteringDelay;
    public int extra;
    /**
     * Bit mask of Geofence transition constants, built once in the constructor from the three
     * trigger flags.
     */
    public int transitionTypes;

    /**
     * Lazily built by buildGeofence and reused afterwards.
     */
    private Geofence geofence;

    private static BackgroundGeolocationService service;
    private static GoogleApiClient apiClient;

    /**
     * Preferences must be assigned before restore() reads them. registerWithApi returns at once if
     * the client is not yet connected.
     */
    public static void initialize(BackgroundGeolocationService _service, GoogleApiClient _apiClient) {
        apiClient   = _apiClient;
        service     = _service;
        preferences = service.getSharedPreferences(logTag, Context.MODE_PRIVATE);
        restore();

        registerWithApi();
    }
    /**
     * Updates memory only. The caller must call persist and registerWithApi, as createAndPersist
     * does, for the change to survive and take effect.
     */
    public static TSGeofence addGeofence(String requestId, float radius, double latitude, double longitude, boolean triggersEnter, boolean triggersExit, boolean triggersDwell, int loiteringDelay) {
        TSGeofence geofence = new TSGeofence(requestId, radius, latitude, longitude, triggersEnter, triggersExit, triggersDwell, loiteringDelay);
        geofences.put(requestId, geofence);
        TSLog.info(StringDecryptor.decrypt("") + requestId);
        return geofence;
    }

    public static TSGeofence createAndPersist(String requestId, float radius, double latitude, double longitude, boolean triggersEnter, boolean triggersExit, boolean triggersDwell, int loiteringDelay) {
        TSGeofence geofence = addGeofence(requestId, radius, latitude, longitude, triggersEnter, triggersExit, triggersDwell, loiteringDelay);
        persist();
        registerWithApi();
        return geofence;
    }

    /**
     * Reads the entries in order and stops at the first one that lacks a required field or has no
     * trigger. Entries accepted before it stay added. For example, with [valid A, B without
     * radius, valid C], A is added, B records the radius error, C is never read, and the call
     * returns false. A JSONException, such as a flag that is not a boolean, jumps to the outer
     * catch and skips persist and registerWithApi, so the entries added before it stay in memory
     * only.
     */
    public static boolean addAllFromJson(JSONArray geofences) {
        boolean result = true;
        missingFields.clear();
        try {
            for(int i=0,len=geofences.length(); i<len; i++) {
                JSONObject config = geofences.getJSONObject(i);
                try {
                    boolean triggersEnter = (config.has(ConstantDecryptor.decrypt("")))   ? config.getBoolean(ConstantDecryptor.decrypt("")) : false;
                    boolean triggersExit = (config.has(ConstantDecryptor.decrypt("")))    ? config.getBoolean(ConstantDecryptor.decrypt("")) : false;
                    boolean triggersDwell = (config.has(ConstantDecryptor.decrypt("")))     ? config.getBoolean(ConstantDecryptor.decrypt("")) : false;
                    int loiteringDelay = (config.has(ConstantDecryptor.decrypt("")))      ? config.getInt(ConstantDecryptor.decrypt("")) : 0;

                    if (!config.has(ConstantDecryptor.decrypt(""))) {
                        missingFields.add(missingIdError);
                    }
                    if (!config.has(ConstantDecryptor.decrypt(""))) {
                        missingFields.add(missingLatitudeError);
                    }
                    if (!config.has(ConstantDecryptor.decrypt(""))) {
                        missingFields.add(missingLongitudeError);
                    }
                    if (!config.has(ConstantDecryptor.decrypt(""))) {
                        missingFields.add(missingRadiusError);
                    }
                    // At least one trigger is required here, while restore instead defaults such
                    // entries to enter.
                    if (!triggersEnter && !triggersExit && !triggersDwell) {
                        missingFields.add(missingTransitionError);
                    }
                    if (!missingFields.isEmpty()) {
                        result = false;
                        break;
                    }

                    addGeofence(
                            config.getString(ConstantDecryptor.decrypt("")),
                            (float) config.getDouble(ConstantDecryptor.decrypt("")),
                            config.getDouble(ConstantDecryptor.decrypt("")),
                            config.getDouble(ConstantDecryptor.decrypt("")),
                            triggersEnter,
                            triggersExit,
                            triggersDwell,
                            loiteringDelay);
                } catch (IllegalArgumentException e) {
                    TSLog.error(ConstantDecryptor.decrypt(""));
                    e.printStackTrace();
                    result = false;
                    break;
                }
            }

            // Runs after a break as well, so the entries accepted before the failing one are
            // stored and registered.
            persist();
            registerWithApi();
        } catch (JSONException e) {
            result = false;
            TSLog.error(ConstantDecryptor.decrypt(""));
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns false for an unknown id without touching storage. Re-registering replaces the whole
     * API set, so the removed region drops out. If the set is now empty, the old registration is
     * only removed.
     */
    public static boolean removeGeofence(String requestId) {
        if (!geofences.containsKey(requestId)) { return false; }
        TSLog.info(ConstantDecryptor.decrypt("") + requestId);
        geofences.remove(requestId);
        persist();
        if (apiClient.isConnected()) registerWithApi();
        return true;
    }

    /**
     * Unregisters through the current pending intent before clearing the map, so nothing stays
     * registered; the empty array is then stored.
     */
    public static void removeAll() {
        if (preferences == null) { return; }
        removeFromApi();
        geofences = new HashMap();
        persist();
        TSLog.info(StringDecryptor.decrypt(""));
    }

    /**
     * Rewrites the whole stored array on each call from a HashMap, so the entry order is
     * unspecified. apply() writes in the background.
     */
    private static void persist() {
        if (preferences == null) { return; }
        JSONArray geofenceArray = new JSONArray();
        Iterator it = geofences.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            TSGeofence geofence = (TSGeofence) pair.getValue();
            geofenceArray.put(geofence.toJson());
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(StringDecryptor.decrypt(""), geofenceArray.toString());
        editor.apply();
        TSLog.info(StringDecryptor.decrypt(""));
    }

    /**
     * Restores entries in stored order. A JSONException on any entry ends the loop there and keeps
     * the entries read before it. An IllegalArgumentException skips only that entry.
     */
    private static void restore() {
        JSONArray geofenceArray = null;
        try {
            geofenceArray = new JSONArray(preferences.getString(StringDecryptor.decrypt(""), StringDecryptor.decrypt("")));
            TSLog.info(StringDecryptor.decrypt("") + geofenceArray.length() + StringDecryptor.decrypt(""));
            for(int i=0,len=geofenceArray.length();i<len;i++) {
                JSONObject config = geofenceArray.getJSONObject(i);
                boolean triggersEnter = false;
                boolean triggersExit = false;
                boolean triggersDwell = false;
                int loiteringDelay = 0;

                if (config.has(StringDecryptor.decrypt(""))) {
                    triggersEnter = config.getBoolean(StringDecryptor.decrypt(""));
                }
                if (config.has(StringDecryptor.decrypt(""))) {
                    triggersExit = config.getBoolean(StringDecryptor.decrypt(""));
                }
                if (config.has(StringDecryptor.decrypt(""))) {
                    triggersDwell = config.getBoolean(StringDecryptor.decrypt(""));
                }
                if (config.has(StringDecryptor.decrypt(""))) {
                    loiteringDelay = config.getInt(StringDecryptor.decrypt(""));
                }
                // A stored entry with no trigger falls back to enter, so it still builds a valid
                // mask.
                if (!triggersEnter && !triggersExit && !triggersDwell) {
                    triggersEnter = true;
                }
                try {
                    TSGeofence geofence = addGeofence(
                            config.getString(StringDecryptor.decrypt("")),
                            (float) config.getDouble(StringDecryptor.decrypt("")),
                            config.getDouble(StringDecryptor.decrypt("")),
                            config.getDouble(StringDecryptor.decrypt("")),
                            triggersEnter,
                            triggersExit,
                            triggersDwell,
                            loiteringDelay);
                    geofences.put(geofence.requestId, geofence);
                } catch (IllegalArgumentException e) {
                    Log.w(logTag, StringDecryptor.decrypt(""));
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            Log.w(logTag, StringDecryptor.decrypt(""));
            e.printStackTrace();
        }
    }

    /**
     * Puts the same separator after each message, so the result ends with it; an empty list gives
     * an empty string.
     */
    public static String getMissingFieldsMessage() {
        String response = "";
        Iterator it = missingFields.iterator();
        while(it.hasNext()) {
            response += it.next() + StringDecryptor.decrypt("");
        }
        return response;
    }

    /**
     * Takes the geofences off the geofencing API and leaves the stored ones for the next start.
     */
    public static void stop() {
        removeFromApi();
    }

    /**
     * Does nothing before the first registration or while disconnected. The intent field stays set
     * after removal.
     */
    public static void removeFromApi() {
        if (geofencePendingIntent != null && apiClient.isConnected()) {
            TSLog.info(ConstantDecryptor.decrypt(""));
            LocationServices.GeofencingApi.removeGeofences(apiClient, geofencePendingIntent);
        }
    }
    /**
     * Replaces the full registration by removing the old set and then adding every current
     * geofence. With an empty set it stops after the removal. INITIAL_TRIGGER_ENTER makes a region
     * that already contains the device fire an enter event as soon as it is added.
     */
    public static void registerWithApi() {
        if (!apiClient.isConnected()) { return; }

        removeFromApi();

        if (geofences.isEmpty()) { return; }

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        Iterator it = geofences.values().iterator();
        while(it.hasNext()) {
            TSGeofence tsGeofence = (TSGeofence) it.next();
            Geofence geofence = tsGeofence.buildGeofence();
            builder.addGeofence(geofence);
        }
        GeofencingRequest request = builder.build();
        Intent intent = new Intent(service, GeofenceService.class);
        // The same intent and request code 0 give back the same PendingIntent each time, and
        // FLAG_UPDATE_CURRENT keeps it, so the intent removed above is the one re-added.
        geofencePendingIntent = PendingIntent.getService(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        LocationServices.GeofencingApi.addGeofences(apiClient, request, geofencePendingIntent);

        TSLog.info(ConstantDecryptor.decrypt("") + geofences.size() + ConstantDecryptor.decrypt(""));
    }

    /**
     * Builds the mask by OR-ing flags. For example, enter plus dwell gives
     * GEOFENCE_TRANSITION_ENTER (1) | GEOFENCE_TRANSITION_DWELL (4) = 5.
     */
    public TSGeofence(String requestId, float radius, double latitude, double longitude, boolean triggersEnter, boolean triggersExit, boolean triggersDwell, int loiteringDelay) {
        this.requestId      = requestId;
        this.radius         = radius;
        this.latitude       = latitude;
        this.longitude      = longitude;
        this.triggersEnter  = triggersEnter;
        this.triggersExit   = triggersExit;
        this.triggersDwell  = triggersDwell;
        this.loiteringDelay = loiteringDelay;
        this.transitionTypes = 0;
        if (this.triggersEnter) {
            this.transitionTypes |= Geofence.GEOFENCE_TRANSITION_ENTER;
        }
        if (this.triggersExit) {
            this.transitionTypes |= Geofence.GEOFENCE_TRANSITION_EXIT;
        }
        if (this.triggersDwell) {
            this.transitionTypes |= Geofence.GEOFENCE_TRANSITION_DWELL;
        }
    }

    /**
     * Built once. Later changes to the public fields do not reach the cached Geofence.
     * NEVER_EXPIRE keeps it active until it is removed from the API.
     */
    public Geofence buildGeofence() {
        if (this.geofence != null) { return this.geofence; }
        this.geofence = new Geofence.Builder()
                .setRequestId(this.requestId)
                .setCircularRegion(this.latitude, this.longitude, this.radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(this.transitionTypes)
                .setLoiteringDelay(this.loiteringDelay)
                .build();
        return this.geofence;
    }

    /**
     * Returns the shared static intent whatever service is passed; it is null before the first
     * registration.
     */
    public PendingIntent getPendingIntent(BackgroundGeolocationService service) {
        return geofencePendingIntent;
    }

    /**
     * The float radius is written as a JSON number, and restore reads it back with getDouble cast
     * to float. A JSONException leaves the object partly filled.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(ConstantDecryptor.decrypt(""), this.requestId);
            obj.put(ConstantDecryptor.decrypt(""), this.radius);
            obj.put(ConstantDecryptor.decrypt(""), this.latitude);
            obj.put(ConstantDecryptor.decrypt(""), this.longitude);
            obj.put(ConstantDecryptor.decrypt(""), this.triggersEnter);
            obj.put(ConstantDecryptor.decrypt(""), this.triggersExit);
            obj.put(ConstantDecryptor.decrypt(""), this.triggersDwell);
            obj.put(ConstantDecryptor.decrypt(""), this.loiteringDelay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
