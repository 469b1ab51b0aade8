package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' activity recognition API. It keeps each PendingIntent it is
 * given with its detection interval, so that whoever stands in for the phone can see them and
 * answer with an ActivityRecognitionResult.
 */
public class ActivityRecognitionApi {
    private final Map<PendingIntent, Long> requests = new LinkedHashMap<>();

    public synchronized void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
        requests.put(callbackIntent, detectionIntervalMillis);
    }

    public synchronized void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        requests.remove(callbackIntent);
    }

    public synchronized Map<PendingIntent, Long> getRequests() {
        return new LinkedHashMap<>(requests);
    }
}
