package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' fused location API. It keeps each LocationRequest with the
 * PendingIntent it is to answer, so that whoever stands in for the phone can see them and answer
 * with a LocationResult; the last location is Android's newest last known location.
 */
public class FusedLocationProviderApi {
    private final Map<PendingIntent, LocationRequest> requests = new LinkedHashMap<>();

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent callbackIntent) {
        requests.put(callbackIntent, request);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        requests.remove(callbackIntent);
    }

    public synchronized Map<PendingIntent, LocationRequest> getRequests() {
        return new LinkedHashMap<>(requests);
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
