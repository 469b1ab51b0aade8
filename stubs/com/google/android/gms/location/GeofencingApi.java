package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' geofencing API. It keeps each GeofencingRequest with the
 * PendingIntent it is to answer, so that whoever stands in for the phone can see them and answer
 * with a geofence transition (see GeofencingEvent).
 */
public class GeofencingApi {
    private final Map<PendingIntent, GeofencingRequest> requests = new LinkedHashMap<>();

    public synchronized void addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        requests.put(pendingIntent, request);
    }

    public synchronized void removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        requests.remove(pendingIntent);
    }

    public synchronized Map<PendingIntent, GeofencingRequest> getRequests() {
        return new LinkedHashMap<>(requests);
    }
}
