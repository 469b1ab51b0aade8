/*
 * Holds the library's settings in one static Bundle that every getter reads. init must run before
 * load, because load reads the stored SharedPreferences without a null check. load rebuilds values
 * from the defaults, overlays the stored JSON configuration key by key through put, and then
 * restores the saved motion state. The flags loaded, valid and warning record what the last load
 * found, and load resets them at its start. setIsMoving and setDisableAutoSync change values in
 * place, so a later load keeps the motion state but returns disableAutoSync to its default or
 * stored value.
 */
package com.dorbefen.locationmanager;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.location.LocationRequest;

import java.util.Iterator;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's configuration. values holds a default for every known setting, overlaid by the
 * configuration that the app stored as JSON in the service's SharedPreferences under CONFIG_KEY.
 */
class Settings {
    /**
     * The SharedPreferences key that holds the configuration as one JSON string. The tests write
     * to it directly before they call load.
     */
    static final String CONFIG_KEY = "config";

    private static final String DEBUG = "debug";
    private static final String FOREGROUND_SERVICE = "foregroundService";
    private static final String STOP_ON_TERMINATE = "stopOnTerminate";
    private static final String DESIRED_ACCURACY = "desiredAccuracy";
    private static final String DISTANCE_FILTER = "distanceFilter";
    private static final String DEFER_TIME = "deferTime";
    private static final String LOCATION_UPDATE_INTERVAL = "locationUpdateInterval";
    private static final String FASTEST_LOCATION_UPDATE_INTERVAL = "fastestLocationUpdateInterval";
    private static final String IS_MOVING = "isMoving";
    private static final String LOCATION_TIMEOUT = "locationTimeout";
    private static final String MAX_RECORDS_TO_PERSIST = "maxRecordsToPersist";
    private static final String AUTO_SYNC = "autoSync";
    private static final String BATCH_SYNC = "batchSync";
    private static final String DISABLE_AUTO_SYNC = "disableAutoSync";
    private static final String DISABLE_ELASTICITY = "disableElasticity";
    private static final String STATIONARY_RADIUS = "stationaryRadius";
    private static final String STOP_TIMEOUT = "stopTimeout";
    private static final String FORCE_RELOAD_ON_LOCATION_CHANGE = "forceReloadOnLocationChange";
    private static final String FORCE_RELOAD_ON_MOTION_CHANGE = "forceReloadOnMotionChange";
    private static final String FORCE_RELOAD_ON_GEOFENCE = "forceReloadOnGeofence";
    private static final String FORCE_RELOAD_ON_BOOT = "forceReloadOnBoot";

    /** Each step of this many metres a second of speed adds the distance filter once more. */
    private static final float ELASTICITY_SPEED_STEP = 5f;

    /**
     * Holds the defaults from class initialisation, so it can be read before init or load. load
     * swaps in a whole new Bundle rather than editing this one.
     */
    static Bundle values = defaults();

    private static SharedPreferences preferences;
    /**
     * Set whenever a configuration string exists, even if that string then fails to parse.
     */
    private static boolean loaded = false;
    /**
     * Set only when the stored string parsed as a JSON object.
     */
    private static boolean valid = false;
    /**
     * Set by put when a configured value's type does not match its setting's default.
     */
    private static boolean warning = false;

    /**
     * Returns a fresh Bundle on each call, so load can overlay it without touching the one readers
     * hold. The type of each default decides what put accepts for that key. For example,
     * distanceFilter is a Float, so the JSON number 50 is stored as 50f, and stopTimeout is a
     * Long.
     */
    private static Bundle defaults() {
        Bundle defaults = new Bundle();
        defaults.putBoolean(DEBUG, false);
        defaults.putBoolean(FOREGROUND_SERVICE, false);
        defaults.putBoolean(STOP_ON_TERMINATE, true);
        defaults.putInt(DESIRED_ACCURACY, LocationRequest.PRIORITY_HIGH_ACCURACY);
        defaults.putFloat(DISTANCE_FILTER, 10f);
        defaults.putLong(DEFER_TIME, 0L);
        defaults.putLong(LOCATION_UPDATE_INTERVAL, 10000L);
        defaults.putLong(FASTEST_LOCATION_UPDATE_INTERVAL, 1000L);
        defaults.putBoolean(IS_MOVING, false);
        defaults.putInt(LOCATION_TIMEOUT, BackgroundGeolocationService.DEFAULT_LOCATION_TIMEOUT);
        defaults.putInt(MAX_RECORDS_TO_PERSIST, -1);
        defaults.putBoolean(AUTO_SYNC, true);
        defaults.putBoolean(BATCH_SYNC, false);
        defaults.putBoolean(DISABLE_AUTO_SYNC, false);
        defaults.putBoolean(DISABLE_ELASTICITY, false);
        defaults.putInt(STATIONARY_RADIUS, 25);
        defaults.putLong(STOP_TIMEOUT, 5L);
        defaults.putBoolean(FORCE_RELOAD_ON_LOCATION_CHANGE, false);
        defaults.putBoolean(FORCE_RELOAD_ON_MOTION_CHANGE, false);
        defaults.putBoolean(FORCE_RELOAD_ON_GEOFENCE, false);
        defaults.putBoolean(FORCE_RELOAD_ON_BOOT, false);
        return defaults;
    }

    static void init(SharedPreferences sharedPreferences) {
        preferences = sharedPreferences;
    }

    /**
     * Rebuilds values: the defaults, the stored configuration over them, and the stored motion state.
     */
    static void load() {
        // Built aside and assigned to values only at the end, so the getters never read a partly
        // overlaid Bundle.
        Bundle loadedValues = defaults();
        // Resets all three flags before reading, so nothing from an earlier load survives.
        loaded = false;
        valid = false;
        warning = false;
        String stored = preferences.getString(CONFIG_KEY, null);
        if (stored != null) {
            // Set before parsing, so a string that is not JSON still counts as loaded while valid
            // stays false.
            loaded = true;
            try {
                JSONObject config = new JSONObject(stored);
                Iterator<String> keys = config.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Keys with no default, such as a url, are kept too, and other code can read
                    // them from values.
                    put(loadedValues, key, config.get(key));
                }
                valid = true;
            } catch (JSONException e) {
                // The defaults already in loadedValues are still assigned below, so a bad string
                // leaves every setting at its default.
                TSLog.error("The stored configuration is not a JSON object: " + e.getMessage());
            }
        }
        // This runs after the overlay, so the motion state written by setIsMoving wins over any
        // isMoving in the configuration.
        if (preferences.contains(IS_MOVING)) {
            loadedValues.putBoolean(IS_MOVING, preferences.getBoolean(IS_MOVING, false));
        }
        values = loadedValues;
    }

    /**
     * Puts a configured value as the type of its setting's default; a value of another type leaves
     * the default and is a warning. An unknown key keeps its JSON type, objects and arrays as text.
     */
    private static void put(Bundle bundle, String key, Object value) {
        // The default's type decides the branch. With distanceFilter defaulting to 10f, the JSON
        // value 50 becomes 50f, while "far" reaches the warning branch and 10f stays. A JSON
        // boolean on a numeric default, or a number on a Boolean default, also leads to the
        // warning.
        Object current = bundle.get(key);
        boolean isNumber = value instanceof Number;
        if (current instanceof Boolean && value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (current instanceof Integer && isNumber) {
            // intValue truncates, so a configured 2.7 becomes 2.
            bundle.putInt(key, ((Number) value).intValue());
        } else if (current instanceof Long && isNumber) {
            bundle.putLong(key, ((Number) value).longValue());
        } else if (current instanceof Float && isNumber) {
            bundle.putFloat(key, ((Number) value).floatValue());
        } else if (current != null) {
            warning = true;
            TSLog.warning("Setting " + key + " keeps its default " + current + ", not " + value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (isNumber) {
            // Any other number on a key with no default, such as 1.5, is stored as a double.
            bundle.putDouble(key, ((Number) value).doubleValue());
        } else if (value instanceof String || value instanceof JSONObject || value instanceof JSONArray) {
            // Nested objects and arrays are stored as their JSON text. JSONObject.NULL on a key
            // with no default matches no branch and is not stored.
            bundle.putString(key, value.toString());
        }
    }

    static void print() {
        // The TreeSet sorts the keys, so the log lists the settings alphabetically.
        for (String key : new TreeSet<>(values.keySet())) {
            TSLog.info(key + ": " + values.get(key));
        }
    }

    /**
     * When nothing was stored, this logs a warning but still returns the flag. The package name
     * only appears in that warning.
     */
    static boolean activityIsLoaded(String packageName) {
        if (!loaded) {
            TSLog.warning("No configuration is stored yet for " + packageName);
        }
        return loaded;
    }

    static boolean isValid() {
        return valid;
    }

    static boolean hasWarning() {
        return warning;
    }

    static boolean getDebug() {
        return values.getBoolean(DEBUG);
    }

    static boolean getForegroundService() {
        return values.getBoolean(FOREGROUND_SERVICE);
    }

    static boolean getStopOnTerminate() {
        return values.getBoolean(STOP_ON_TERMINATE);
    }

    static int getDesiredAccuracy() {
        return values.getInt(DESIRED_ACCURACY);
    }

    static float getDistanceFilter() {
        return values.getFloat(DISTANCE_FILTER);
    }

    static long getDeferTime() {
        return values.getLong(DEFER_TIME);
    }

    static long getLocationUpdateInterval() {
        return values.getLong(LOCATION_UPDATE_INTERVAL);
    }

    static long getFastestLocationUpdateInterval() {
        return values.getLong(FASTEST_LOCATION_UPDATE_INTERVAL);
    }

    static boolean getIsMoving() {
        return values.getBoolean(IS_MOVING);
    }

    /** Kept in the preferences too, so that a restart knows the motion state. */
    static void setIsMoving(boolean isMoving) {
        values.putBoolean(IS_MOVING, isMoving);
        if (preferences != null) {
            // values already holds the new state, so the getters see it at once, and apply writes
            // the preference in the background. Before init, only the in-memory value changes.
            preferences.edit().putBoolean(IS_MOVING, isMoving).apply();
        }
    }

    static int getLocationTimeout() {
        return values.getInt(LOCATION_TIMEOUT);
    }

    static Integer getMaxRecordsToPersist() {
        return Integer.valueOf(values.getInt(MAX_RECORDS_TO_PERSIST));
    }

    /** Off while the service holds auto-sync back to upload a batch of locations at once. */
    static boolean getAutoSync() {
        return values.getBoolean(AUTO_SYNC) && !getDisableAutoSync();
    }

    static boolean getBatchSync() {
        return values.getBoolean(BATCH_SYNC);
    }

    static boolean getDisableAutoSync() {
        return values.getBoolean(DISABLE_AUTO_SYNC);
    }

    static void setDisableAutoSync(boolean disableAutoSync) {
        // Changes only the in-memory value: it is not written to the preferences, and the next
        // load resets it.
        values.putBoolean(DISABLE_AUTO_SYNC, disableAutoSync);
    }

    static boolean getDisableElasticity() {
        return values.getBoolean(DISABLE_ELASTICITY);
    }

    /**
     * The elastic distance filter: the configured one, once more for each full step of speed.
     */
    static float calculateDistanceFilter(float speed) {
        float distanceFilter = getDistanceFilter();
        // Negative speeds count as 0, and floor counts only whole 5 m/s steps. With a filter of
        // 20, speed 2 gives 0 steps and 20, speed 25 gives 5 steps and 120, and speed 35 gives 7
        // steps and 160. getDisableElasticity is not consulted here.
        float steps = (float) Math.floor(Math.max(speed, 0f) / ELASTICITY_SPEED_STEP);
        return distanceFilter + distanceFilter * steps;
    }

    static Integer getStationaryRadius() {
        return Integer.valueOf(values.getInt(STATIONARY_RADIUS));
    }

    static long getStopTimeout() {
        return values.getLong(STOP_TIMEOUT);
    }

    static boolean getForceReloadOnLocationChange() {
        return values.getBoolean(FORCE_RELOAD_ON_LOCATION_CHANGE);
    }

    static boolean getForceReloadOnMotionChange() {
        return values.getBoolean(FORCE_RELOAD_ON_MOTION_CHANGE);
    }

    static boolean getForceReloadOnGeofence() {
        return values.getBoolean(FORCE_RELOAD_ON_GEOFENCE);
    }

    static boolean getForceReloadOnBoot() {
        return values.getBoolean(FORCE_RELOAD_ON_BOOT);
    }
}
