/*
 * A JUnit rule that registers itself on the default EventBus before each test and unregisters
 * after it, so the lists gather only events posted during that test. The EventBus picks an onEvent
 * overload by the event's type, which keeps Bundles and activity recognition results apart, each
 * in posting order.
 */
package com.dorbefen.locationmanager;

import android.os.Bundle;

import com.google.android.gms.location.ActivityRecognitionResult;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;

/** Hears what the library posts on the default EventBus during a test, as an app would. */
public class EventCollector extends ExternalResource {
    public final List<Bundle> bundles = new ArrayList<>();
    public final List<ActivityRecognitionResult> activityResults = new ArrayList<>();

    @Override
    protected void before() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void after() {
        // Without this, the default bus would keep this instance, and events from later tests
        // would reach stale lists.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(Bundle event) {
        bundles.add(event);
    }

    @Subscribe
    public void onEvent(ActivityRecognitionResult result) {
        activityResults.add(result);
    }
}
