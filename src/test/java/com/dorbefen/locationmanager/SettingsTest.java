/*
 * Tests Settings against a Robolectric SharedPreferences file named settings. Before each test,
 * init points Settings at that file and load resets values from it. The store helper writes a
 * configuration string and reloads. The tests cover the overlay of stored JSON on the defaults,
 * type mismatches, invalid JSON, the saved motion state, the auto-sync hold and the elastic
 * distance filter.
 */
package com.dorbefen.locationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SharedPreferences preferences;

    @Before
    public void init() {
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
        Settings.init(preferences);
        Settings.load();
    }

    private void store(String config) {
        // commit writes synchronously, so the load that follows reads the new string.
        preferences.edit().putString(Settings.CONFIG_KEY, config).commit();
        Settings.load();
    }

    @Test
    public void theStoredConfigurationOverlaysTheDefaults() {
        // Fresh preferences hold no configuration, so nothing counts as loaded yet.
        assertFalse(Settings.activityIsLoaded("com.example.app"));
        Integer defaultRadius = Settings.getStationaryRadius();

        // 50 is a JSON integer but is stored into the Float default, and url has no default, so it
        // is kept as a String.
        store("{\"distanceFilter\": 50, \"stopOnTerminate\": false, \"url\": \"http://localhost/locations\"}");

        assertTrue(Settings.activityIsLoaded("com.example.app"));
        assertTrue(Settings.isValid());
        assertFalse(Settings.hasWarning());
        assertEquals(50f, Settings.getDistanceFilter(), 0);
        assertFalse(Settings.getStopOnTerminate());
        // A setting the configuration leaves out keeps its default.
        assertEquals(defaultRadius, Settings.getStationaryRadius());
        assertEquals("http://localhost/locations", Settings.values.getString("url"));
    }

    @Test
    public void aValueOfTheWrongTypeKeepsTheDefaultWithAWarning() {
        float defaultFilter = Settings.getDistanceFilter();

        // A string on a numeric setting is still valid JSON, so isValid holds, but hasWarning is
        // set and the default stays.
        store("{\"distanceFilter\": \"far\"}");

        assertTrue(Settings.isValid());
        assertTrue(Settings.hasWarning());
        assertEquals(defaultFilter, Settings.getDistanceFilter(), 0);
    }

    @Test
    public void aStoredConfigurationThatIsNotJsonIsLoadedButInvalid() {
        store("not json");

        assertTrue(Settings.activityIsLoaded("com.example.app"));
        assertFalse(Settings.isValid());
    }

    @Test
    public void theMotionStateOutlivesAReload() {
        Settings.setIsMoving(true);
        // load restores isMoving from the preference that setIsMoving wrote, even though the
        // configuration does not mention it.
        Settings.load();

        assertTrue(Settings.getIsMoving());
    }

    @Test
    public void autoSyncIsHeldBackWhileABatchIsHandedOn() {
        store("{\"autoSync\": true}");

        // setDisableAutoSync changes only the in-memory value, and it overrides the configured
        // autoSync in both directions.
        Settings.setDisableAutoSync(true);
        assertFalse(Settings.getAutoSync());
        Settings.setDisableAutoSync(false);
        assertTrue(Settings.getAutoSync());
    }

    @Test
    public void theElasticDistanceFilterGrowsWithSpeed() {
        store("{\"distanceFilter\": 20}");

        // With a filter of 20, speeds 0 and 2 fall in step 0 and give 20, speed 25 gives 5 steps
        // and 120, and speed 35 gives 7 steps and 160.
        assertEquals(20f, Settings.calculateDistanceFilter(0f), 0);
        float walking = Settings.calculateDistanceFilter(2f);
        float driving = Settings.calculateDistanceFilter(25f);
        float highway = Settings.calculateDistanceFilter(35f);
        assertEquals(20f, walking, 0);
        assertTrue(driving > walking);
        assertTrue(highway > driving);
    }
}
