/*
 * Drives BackgroundGeolocationService through Robolectric's ServiceController. Through the
 * EventCollector rule, the tests check how many Bundle events the service posts and whether it
 * stopped itself.
 */
package com.dorbefen.locationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BackgroundGeolocationServiceTest {
    @Rule
    public final EventCollector events = new EventCollector();

    /** Started as an app starts it, before the app stored its configuration: it refuses and stops. */
    @Test
    public void startBeforeTheConfigurationIsStoredPostsItsStopEventAndStops() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundGeolocationService.class);
        // startCommand(0, 1) delivers the intent with no flags and start id 1. Robolectric gives
        // each test fresh preferences, so no configuration is stored.
        ServiceController<BackgroundGeolocationService> controller =
                Robolectric.buildService(BackgroundGeolocationService.class, intent).create().startCommand(0, 1);

        // Exactly one Bundle event is expected on this refusal path.
        assertEquals(1, events.bundles.size());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // destroy runs the service's teardown so nothing carries over into the next test.
        controller.destroy();
    }

    /** A location request that got no answer while the service isn't tracking: the timeout event, then stop. */
    @Test
    public void locationTimeoutWhileNotTrackingPostsTheTimeoutEventAndStops() {
        ServiceController<BackgroundGeolocationService> controller =
                Robolectric.buildService(BackgroundGeolocationService.class).create();

        // Runs the runnable directly instead of posting it, so the timeout path runs at once. The
        // service was only created, never started, so it is not tracking.
        new LocationTimeoutRunnable(controller.get()).run();

        assertEquals(1, events.bundles.size());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }
}
