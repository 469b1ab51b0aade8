package com.dorbefen.locationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TSGeofenceTest {

    /**
     * TSGeofence is initialized before removeAll is called. LocationServices.GeofencingApi is one
     * static object, so without removeAll, requests added by an earlier test could still be
     * registered.
     */
    @Before
    public void initializeWithAConnectedClient() {
        BackgroundGeolocationService service = Robolectric.buildService(BackgroundGeolocationService.class).get();
        GoogleApiClient client = new GoogleApiClient.Builder(service).build();
        client.connect();
        TSGeofence.initialize(service, client);
        TSGeofence.removeAll();
    }

    /**
     * Reads back the request the API holds under TSGeofence's pending intent and keys its
     * geofences by request id. With no request it gives an empty map, so the tests can assert on
     * the size either way.
     */
    private static Map<String, Geofence> registered() {
        GeofencingRequest request = LocationServices.GeofencingApi.getRequests().get(TSGeofence.geofencePendingIntent);
        Map<String, Geofence> byId = new HashMap<>();
        if (request != null) {
            for (Geofence geofence : request.getGeofences()) {
                byId.put(geofence.getRequestId(), geofence);
            }
        }
        return byId;
    }

    @Test
    public void addedGeofencesAreRegisteredAndRemovedOneByOne() {
        TSGeofence.createAndPersist("home", 150f, 45.5, -73.6, true, false, true, 30000);
        TSGeofence.createAndPersist("work", 200f, 45.4, -73.5, false, true, false, 0);

        Map<String, Geofence> geofences = registered();
        assertEquals(2, geofences.size());
        Geofence home = geofences.get("home");
        assertEquals(45.5, home.getLatitude(), 0);
        assertEquals(-73.6, home.getLongitude(), 0);
        assertEquals(150f, home.getRadius(), 0);
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL, home.getTransitionTypes());
        assertEquals(30000, home.getLoiteringDelay());
        assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT, geofences.get("work").getTransitionTypes());

        // removeGeofence answers true for a registered id and false for an unknown one. After home
        // goes, the request left with the API holds only work.
        assertTrue(TSGeofence.removeGeofence("home"));
        assertEquals(1, registered().size());
        assertTrue(registered().containsKey("work"));
        assertFalse(TSGeofence.removeGeofence("nowhere"));
    }

    @Test
    public void removeAllAndStopTakeTheGeofencesOffTheApi() {
        TSGeofence.createAndPersist("home", 150f, 45.5, -73.6, true, false, false, 0);
        TSGeofence.removeAll();
        assertTrue(registered().isEmpty());

        TSGeofence.createAndPersist("work", 200f, 45.4, -73.5, true, false, false, 0);
        assertEquals(1, registered().size());
        // Like removeAll, stop must leave no request under the pending intent.
        TSGeofence.stop();
        assertTrue(registered().isEmpty());
    }

    @Test
    public void anEntryWithoutItsFieldsIsRefusedAndNothingIsAdded() throws Exception {
        // A single entry with none of its fields: addAllFromJson must return false and must
        // register no request at all.
        JSONArray entries = new JSONArray().put(new JSONObject());

        assertFalse(TSGeofence.addAllFromJson(entries));
        assertNull(LocationServices.GeofencingApi.getRequests().get(TSGeofence.geofencePendingIntent));
    }
}
