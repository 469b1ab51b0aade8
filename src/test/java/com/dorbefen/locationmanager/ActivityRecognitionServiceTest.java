/*
 * Checks which detected activities ActivityRecognitionService posts on the EventBus. Each intent
 * carries a result whose single activity has confidence 90, and Robolectric's IntentService
 * controller creates the service and runs it. The test expects walking and in-vehicle to arrive in
 * that order, and unknown and tilting to be dropped.
 */
package com.dorbefen.locationmanager;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityRecognitionServiceTest {
    @Rule
    public final EventCollector events = new EventCollector();

    private void deliver(int activityType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityRecognitionService.class);
        ActivityRecognitionResult result = new ActivityRecognitionResult(
                new DetectedActivity(activityType, 90), System.currentTimeMillis(), 1000L);
        intent.putExtra(ActivityRecognitionResult.EXTRA_RESULT, result);
        // handleIntent runs the service's intent handling on the test thread, so any event is
        // collected before the next delivery.
        Robolectric.buildIntentService(ActivityRecognitionService.class, intent).create().handleIntent();
    }

    @Test
    public void knownActivitiesArePostedAndUnknownOrTiltingAreDropped() {
        deliver(DetectedActivity.WALKING);
        deliver(DetectedActivity.IN_VEHICLE);
        deliver(DetectedActivity.UNKNOWN);
        deliver(DetectedActivity.TILTING);

        // Four intents produce two events, which shows that the two dropped types posted nothing.
        assertEquals(2, events.activityResults.size());
        assertEquals(DetectedActivity.WALKING, events.activityResults.get(0).getMostProbableActivity().getType());
        assertEquals(DetectedActivity.IN_VEHICLE, events.activityResults.get(1).getMostProbableActivity().getType());
    }
}
