/*
 * Handles fused location update intents. It returns early unless the intent carries a
 * LocationResult. Otherwise it parses the intent action string as a JSON object of options and
 * samples the battery level and charging state once. Each location in the batch then gets extras
 * from up to three optional JSON keys, the shared battery values and a fresh random UUID. The
 * whole LocationResult is then posted once on the default EventBus.
 */
package com.dorbefen.locationmanager;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;

import com.google.android.gms.location.LocationResult;

import de.greenrobot.event.EventBus;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends IntentService {
    private static final String TAG = StringDecryptor.decrypt("");
    private static final float DEFAULT_DISTANCE = 1000.0f;

    public LocationService() {
        super(StringDecryptor.decrypt(""));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!LocationResult.hasResult(intent)) { return; }

        String action = intent.getAction();
        // The action string carries a JSON payload. If it is null or fails to parse, json stays
        // empty and none of the optional keys are copied.
        JSONObject json = new JSONObject();

        if (action != null) {
            try {
                json = new JSONObject(action);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Get battery specs
        Intent batteryStatus = this.registerReceiver(null,
            new IntentFilter(StringDecryptor.decrypt("")));
        // Computed once per intent and shared by every location in the batch. For example, 30 over
        // 100 gives 0.3, and when both extras are absent the -1 defaults give 1.0.
        float batteryLevel = (float) batteryStatus.getIntExtra(
            StringDecryptor.decrypt(""),
            -1) / batteryStatus.getIntExtra(StringDecryptor.decrypt(""), -1);

        // Are we charging / charged?
        int status = batteryStatus.getIntExtra(StringDecryptor.decrypt(""), -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

        TSLog.notice(StringDecryptor.decrypt(""));

        LocationResult result = LocationResult.extractResult(intent);

        for (Location location : result.getLocations()) {
            Bundle extras = location.getExtras();
            // A new Bundle is created when the location has none, so the puts below always have a
            // target.
            if (extras == null) { extras = new Bundle(); }

            try {
                // Each key is copied only if present. A JSONException, such as a non-boolean
                // value, skips the remaining keys for that location, but battery data and the UUID
                // are still added.
                if (json.has(StringDecryptor.decrypt(""))) {
                    extras.putString(StringDecryptor.decrypt(""), json.getString(StringDecryptor.decrypt("")));
                }
                if (json.has(StringDecryptor.decrypt(""))) {
                    extras.putBoolean(StringDecryptor.decrypt(""), json.getBoolean(StringDecryptor.decrypt("")));
                }
                if (json.has(StringDecryptor.decrypt(""))) {
                    extras.putString(StringDecryptor.decrypt(""), json.getString(StringDecryptor.decrypt("")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            extras.putFloat(StringDecryptor.decrypt(""), batteryLevel);
            extras.putBoolean(StringDecryptor.decrypt(""), isCharging);

            // Generate a uuid for this location.
            extras.putString(StringDecryptor.decrypt(""), UUID.randomUUID().toString());

            // Required so a newly created Bundle is attached to the location.
            location.setExtras(extras);

            TSLog.debug(location.toString());

        }
        // Posted only after every location is annotated, so subscribers see the extras on all of
        // them.
        EventBus.getDefault().post(result);
    }
}
