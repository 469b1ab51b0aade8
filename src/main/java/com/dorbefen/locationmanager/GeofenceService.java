/*
 * Handles geofence transition intents. It parses the GeofencingEvent, logs it and stops if the
 * event reports an error code. Otherwise it adds a string marker, a battery fraction and a
 * charging flag to the triggering location's extras, then posts the event on the default EventBus.
 * Only enter, exit and dwell transitions are posted. Battery data is read synchronously from the
 * sticky battery broadcast rather than through a long-lived receiver.
 */
package com.dorbefen.locationmanager;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import de.greenrobot.event.EventBus;

public class GeofenceService extends IntentService {

    private static final String TAG = StringDecryptor.decrypt("");

    public GeofenceService() {
        super(StringLookup.lookup(""));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofenceEvent = GeofencingEvent.fromIntent(intent);

        Log.i(StringDecryptor.decrypt(""), StringDecryptor.decrypt("") + geofenceEvent);

        // First, check for error;
        if (geofenceEvent.hasError()) {
            Log.e(StringDecryptor.decrypt(""), StringDecryptor.decrypt("") + geofenceEvent.getErrorCode());
            return;
        }

        // Reached only for events without an error, so the triggering location is read only after
        // that check.
        Location location = geofenceEvent.getTriggeringLocation();

        Bundle extras = location.getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));

        // Registering a null receiver returns the last sticky broadcast matching the filter and
        // leaves no registration behind.
        Intent batteryStatus = this.registerReceiver(null, new IntentFilter(StringDecryptor.decrypt("")));
        // The two int extras are divided as floats, so 45 over 100 gives 0.45. If both are absent,
        // the -1 defaults give 1.0.
        float batteryLevel = (float) batteryStatus.getIntExtra(StringDecryptor.decrypt(""), -1) / batteryStatus.getIntExtra(StringDecryptor.decrypt(""), -1);
        extras.putFloat(StringDecryptor.decrypt(""), batteryLevel);

        // Are we charging / charged?
        int status = batteryStatus.getIntExtra(StringDecryptor.decrypt(""), -1);
        // FULL is counted as charging, so a plugged-in device at full charge still reports true.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        extras.putBoolean(StringDecryptor.decrypt(""), isCharging);

        // Needed when a new Bundle was created above. Without it, the added extras would not be
        // attached to the location.
        location.setExtras(extras);

        //
        // Post the event for enter, exit and dwell transitions
        //
        int transitionType = geofenceEvent.getGeofenceTransition();

        // Any other transition value has already been logged but is not posted.
        if ((transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) ||
                (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) ||
                (transitionType == Geofence.GEOFENCE_TRANSITION_DWELL)) {

            EventBus.getDefault().post(geofenceEvent);
        }
    }
}
