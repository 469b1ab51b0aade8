/*
 * Runs a long-lived Android service that tracks location and motion through Google Play Services,
 * stores fixes in a SQLite-backed LocationStore and uploads them over HTTP with Volley.
 * onStartCommand loads Settings, opens the store and connects a GoogleApiClient, and onConnected
 * then starts tracking. Commands arrive as Bundles on the default EventBus, and replies go back on
 * the same bus. Activity-recognition results drive a moving/stationary state machine: each change
 * asks for one high-accuracy fix, and the LocationResult handler then starts continuous updates
 * when moving or stops them when stationary. The handler runnables, the isStarted and isMoving
 * flags, the odometer kept in SharedPreferences and the pending-upload counter are state shared
 * across these paths.
 */
package com.dorbefen.locationmanager;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import com.dorbefen.locationmanager.data.LocationRecord;
import com.dorbefen.locationmanager.data.LocationStore;
import com.dorbefen.locationmanager.data.sqlite.SqliteLocationStore;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the GoogleApiClient callbacks so the client built in onStartCommand can hand control
 * to onConnected. A failed connection is only logged, so tracking does not start in that case.
 */
public class BackgroundGeolocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * These String constants get their values in the static initializer at the end of the class
     * through Strings.Decoder. ACTION_REMOVE_GEOFENCES is the one assigned inline.
     */
    private static final String KEY_ACTION;
    private static final String KEY_PREFS;
    public static final String DATE_FORMAT;
    /**
     * Set in onStartCommand and cleared in releaseResources, so isInstanceCreated is true only
     * between a start command and the service's destruction.
     */
    private static BackgroundGeolocationService instance = null;

    /**
     * Reason codes passed to launchActivity and stored in the launch intent extras. Code 1 comes
     * from handleLocation, 2 from handleForceReloadOnMotion and 3 from the geofencing handler.
     */
    public static final int FORCE_RELOAD_LOCATION_CHANGE = 1;
    public static final int FORCE_RELOAD_MOTION_CHANGE = 2;
    public static final int FORCE_RELOAD_GEOLOCATION = 3;

    public static final String ACTION_START;
    public static final String ACTION_STOP;
    public static final String ACTION_SET_CONFIG;
    public static final String ACTION_GET_LOCATIONS;
    public static final String ACTION_CHANGE_PACE;
    public static final String ACTION_ON_MOTION_CHANGE;
    public static final String ACTION_ON_GEOFENCE;
    public static final String ACTION_SYNC;
    public static final String ACTION_GET_ODOMETER;
    public static final String ACTION_RESET_ODOMETER;
    public static final String ACTION_ADD_GEOFENCE;
    public static final String ACTION_ADD_GEOFENCES;
    public static final String ACTION_GET_GEOFENCES;
    public static final String ACTION_REMOVE_GEOFENCE;
    public static final String ACTION_REMOVE_GEOFENCES = Strings.Decoder.decode("");
    public static final String ACTION_PLAY_SOUND;
    public static final String ACTION_GET_CURRENT_POSITION;
    public static final String ACTION_GOOGLE_PLAY_SERVICES_CONNECT_ERROR;
    public static final String ACTION_LOCATION_ERROR;
    public static final String ACTION_HTTP_RESPONSE;
    public static final String ACTION_CLEAR_DATABASE;
    public static final String ACTION_INSERT_LOCATION;
    public static final String ACTION_GET_COUNT;
    public static final String ACTION_START_ON_BOOT;
    public static final String EVENT_MOTIONCHANGE;
    public static final String EVENT_GEOFENCE;
    public static final String ACTION_BEGIN_BACKGROUND_TASK;

    public static final String GEOFENCE_ACTION_ENTER;
    public static final String GEOFENCE_ACTION_EXIT;
    public static final String GEOFENCE_ACTION_DWELL;

    /**
     * Error codes carried in error event bundles. DENIED (1) is set by isLocationEnabled when both
     * checked providers are off, and TIMEOUT (408) is sent by handleLocationTimeout.
     */
    public static final Integer LOCATION_ERROR_UNKNOWN = Integer.valueOf(0);
    public static final Integer LOCATION_ERROR_DENIED = Integer.valueOf(1);
    public static final Integer LOCATION_ERROR_NETWORK = Integer.valueOf(2);
    public static final Integer LOCATION_ERROR_MINIMUM_ACCURACY = Integer.valueOf(100);
    public static final Integer LOCATION_ERROR_TIMEOUT = Integer.valueOf(408);

    public static final String LOCATION_OPTIONS_IS_MOVING;
    public static final String LOCATION_OPTIONS_ODOMETER;

    /**
     * A value in seconds. requestSingleLocation multiplies it by 1000, so 60 gives a 60000 ms
     * request expiration and the same delay for the timeout runnable.
     */
    public static final int DEFAULT_LOCATION_TIMEOUT = 60;

    /**
     * Null means location was enabled at the last check. isLocationEnabled sets or clears it, the
     * LocationResult handler clears it, and the activity handler compares its value before and
     * after a check to detect a provider change.
     */
    private Integer locationError = null;
    private GoogleApiClient googleApiClient;
    private ToneGenerator toneGenerator;
    private LocationStore locationStore;
    private PendingIntent activityRecognitionIntent;
    private PendingIntent locationUpdateIntent;
    private LocationRequest locationRequest;
    /**
     * hasSentStartEvent limits the startup event to one post per service instance. isMoving stays
     * null until the first motion change, and getIsMoving treats null as false. isRelaunching is
     * set by launchActivity and cleared by startTracking. isRequestingLocation is true only while
     * continuous updates are registered. needsLastLocation is raised when switching to stationary
     * so that a timeout can fall back to the last known fix.
     */
    private Boolean hasSentStartEvent = Boolean.valueOf(false);
    private Boolean isStarted = Boolean.valueOf(false);
    private Boolean isMoving = null;
    private Boolean isRelaunching = Boolean.valueOf(false);
    private Boolean isRequestingLocation = Boolean.valueOf(false);
    private Boolean needsLastLocation = Boolean.valueOf(false);
    private GeofencingEvent geofencingEvent = null;
    /**
     * Incremented on each single-location request so every one-shot PendingIntent gets its own
     * request code instead of reusing the previous one.
     */
    private int requestCounter = 0;

    /**
     * Created on the first onStartCommand and reused afterwards. locationTimeoutRunnable and
     * stopTimeoutRunnable are posted on it and removed from it.
     */
    private Handler handler = null;
    private Runnable locationTimeoutRunnable = null;
    private Runnable stopTimeoutRunnable = null;
    /**
     * Elapsed-realtime stamp taken when the stop-timeout countdown began. Zero means no countdown
     * is running. stationaryLocation is the last known fix at that moment and lets a later fix
     * cancel the countdown by distance.
     */
    long stationarySinceMillis = 0;
    private Location stationaryLocation = null;
    /**
     * Time of the last store prune. The LocationResult handler prunes again once at least one
     * whole day has passed since it.
     */
    private Calendar lastCalendarCheck;
    /**
     * Computed in loadSettings from a minute count. Each activity-recognition result compares its
     * own time against it and stops the service once past it.
     */
    private Date stopDate;
    /**
     * previousLocation is the last fix handled. distanceReferenceLocation is the last unfiltered
     * fix, which the odometer measures from. motionLocation records the fix that put the service
     * into the stationary state.
     */
    private Location motionLocation;
    private Location previousLocation;
    private Location distanceReferenceLocation;
    /**
     * Holds up to 10 recent accuracy values in metres. averageAccuracy is their mean, recomputed
     * in onLocationUpdated; it is null until the first fix and feeds the filter and elasticity
     * checks.
     */
    private ArrayList accuracyHistory = new ArrayList();
    private Float averageAccuracy;
    /**
     * Most probable activity from the latest recognition result. It is added to the JSON of
     * persisted and relaunch locations and is null until the first result.
     */
    private DetectedActivity currentActivity;

    /**
     * Sync reply held while a manual sync's uploads are in flight. While it is non-null,
     * syncLocations answers at once instead of starting another upload. intent is the most recent
     * start intent.
     */
    private Bundle pendingResponse;
    private Intent intent;

    /**
     * The queue is created once per instance. pendingUploadCount counts outstanding upload
     * requests, one per record or one per batch. pendingRecords is the list locked for the current
     * manual sync and echoed back on success.
     */
    private RequestQueue requestQueue;
    private int pendingUploadCount = 0;
    private List pendingRecords;

    /**
     * Debug tones from playSoundForEvent and sendErrorCodeEvent play only when this is true. It is
     * loaded from settings.
     */
    private Boolean soundEnabled = Boolean.valueOf(false);

    /**
     * Accumulated distance in metres. It is saved to SharedPreferences after every increment and
     * after a reset, and loadSettings reloads it when a stored value exists.
     */
    private float odometer = 0f;

    private Handler cleanupHandler = null;

    SharedPreferences preferences;

    public static boolean isInstanceCreated() {
        return instance != null;
    }

    /**
     * Runs for every start command, and the order of its steps matters. It first registers on the
     * bus, then loads and validates settings, opens the store, and finally handles a sync-only
     * intent or connects the GoogleApiClient. It returns START_NOT_STICKY when stopOnTerminate is
     * set and START_STICKY otherwise, so the system recreates the service only in the latter case.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.intent = intent;
        instance = this;

        // Register EventBus
        EventBus eventBus = EventBus.getDefault();
        // Start commands can repeat on the same instance, so registration is checked under a lock
        // on the shared bus; EventBus rejects a subscriber that is already registered.
        synchronized (eventBus) {
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        }
        preferences = this.getSharedPreferences(Strings.Decoder.decode(""), Context.MODE_PRIVATE);

        // Settings.init must receive the preferences before loadSettings calls Settings.load.
        Settings.init(preferences);

        TSLog.header(Strings.Decoder.decode(""));
        loadSettings();
        TSLog.footer();

        /**
         * Catch any hard configuration issues.
         */
        if (!Settings.activityIsLoaded(this.getPackageName())) {
            // When the check fails, the service posts its stop event and stops without starting
            // tracking, and START_NOT_STICKY keeps the system from restarting it.
            this.stopServiceWithEvent();
            return Service.START_NOT_STICKY;
        }


        // The configuration warning is shown as a toast and logged only in debug mode. In normal
        // mode it is silent.
        if (Settings.hasWarning() && Settings.getDebug()) {
            String warning = Strings.Decoder.decode("");
            Toast.makeText(getApplicationContext(), warning, Toast.LENGTH_LONG).show();
            TSLog.warning(warning);
        }

        // A repeated start command replaces the store, so the old one is closed first. The fresh
        // store is pruned using getMaxDaysToPersist (default 1), and lastCalendarCheck restarts
        // the once-a-day prune clock.
        if (locationStore != null) {
            locationStore.close();
        }
        locationStore = new SqliteLocationStore(this.getApplicationContext());
        locationStore.init();
        locationStore.prune(this.getMaxDaysToPersist());
        lastCalendarCheck = Calendar.getInstance();

        // The Volley queue and the handler are built only on the first start and kept across later
        // start commands. The queue sends requests through a ServiceHttpStack bound to this
        // service.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new ServiceHttpStack(this));
        }

        if (handler == null) {
            handler = new Handler();

            // Runnable posted on the handler while waiting for a single location.
            locationTimeoutRunnable = createTimeoutRunnable();
        }

        // Sync persisted locations when the intent asks for it.
        if (this.intent != null) {
            // A start intent whose action extra matches the sync value runs syncLocations. If
            // tracking has not been started, the command ends there without a notification or a
            // Play Services connection.
            if (this.intent.hasExtra(Strings.Decoder.decode(""))) {
                if (this.intent.getStringExtra(Strings.Decoder.decode("")).equalsIgnoreCase(Strings.Decoder.decode(""))) {
                    syncLocations();
                    if (!this.isStarted) {
                        return START_NOT_STICKY;
                    }
                }
            }
        }
        if (Settings.getForegroundService()) {
            showForegroundNotification(startId);
        }
        // When Play Services are available, any previous client is disconnected and a new one is
        // built with the location and activity-recognition APIs. connect() returns at once, and
        // onConnected continues the start. When they are not available, the result code is logged
        // and sent as a location error, and no client exists for this command.
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (ConnectionResult.SUCCESS == resultCode) {
            TSLog.info(Strings.Decoder.decode(""));
            if (googleApiClient != null) {
                googleApiClient.disconnect();
            }
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addApi(ActivityRecognition.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            googleApiClient.connect();
        } else {
            resultCode = googleApiAvailability.isGooglePlayServicesAvailable(getApplicationContext());
            TSLog.error(Strings.Decoder.decode("") + resultCode);
            sendLocationError(resultCode);
        }

        return (Settings.getStopOnTerminate()) ? Service.START_NOT_STICKY : Service.START_STICKY;
    }

    private Runnable createTimeoutRunnable() {
        return new LocationTimeoutRunnable(this);
    }

    /**
     * Posts the startup event at most once per instance. The flag is set before posting, so later
     * calls from startTracking, the LocationResult handler or handleLocationTimeout return early.
     */
    private void sendStartupEvent() {
        if (hasSentStartEvent) {
            return;
        }
        hasSentStartEvent = Boolean.valueOf(true);
        Bundle bundle = new Bundle();
        bundle.putBoolean(Strings.TSGeofence.decode(""), true);
        bundle.putString(Strings.TSGeofence.decode(""), Strings.TSGeofence.decode(""));
        bundle.putBoolean(Strings.TSGeofence.decode(""), true);
        EventBus.getDefault().post(bundle);
    }

    /**
     * Builds the persistent notification needed for startForeground. Tapping it opens the app's
     * launch activity. The title falls back to the app label, and a configured colour is parsed
     * only on Lollipop or later; Color.parseColor throws IllegalArgumentException for a string it
     * cannot read.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showForegroundNotification(int startId) {
        Context c = getApplicationContext();
        PackageManager pm = getPackageManager();
        ApplicationInfo appInfo = c.getApplicationInfo();

        PendingIntent androidTopIntent = PendingIntent.getActivity(
                this, 0,
                pm.getLaunchIntentForPackage(c.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(Settings.values.getString(Strings.Decoder.decode(""), c.getString(appInfo.labelRes)));
        builder.setContentText(Settings.values.getString(Strings.Decoder.decode(""), Strings.Decoder.decode("")));
        builder.setSmallIcon(appInfo.icon);
        if (Settings.values.containsKey(Strings.Decoder.decode(""))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(Color.parseColor(Settings.values.getString(Strings.Decoder.decode(""))));
            }
        }
        builder.setContentIntent(androidTopIntent);

        Notification notification = buildNotification(builder);
        // The flags are ORed onto the built notification so it stays ongoing and cannot be
        // cleared. startId is reused as the notification id.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        this.startForeground(startId, notification);
    }

    /**
     * Uses build() from Jelly Bean onward and the older getNotification() below it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification buildNotification(NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return builder.build();
        } else {
            return builder.getNotification();
        }
    }

    /**
     * Fired from onStartCommand when the app's activity is not loaded.
     * Posts a stop event on the EventBus and stops the service.
     */
    private void stopServiceWithEvent() {

        TSLog.header(Strings.TSGeofence.decode(""));
        TSLog.notice(this.getPackageName());
        TSLog.notice(Strings.TSGeofence.decode(""));

        Bundle bundle = new Bundle();
        bundle.putBoolean(Strings.TSGeofence.decode(""), true);
        bundle.putString(Strings.TSGeofence.decode(""), Strings.TSGeofence.decode(""));
        bundle.putBoolean(Strings.TSGeofence.decode(""), false);
        bundle.putString(Strings.TSGeofence.decode(""), Strings.TSGeofence.decode(""));

        EventBus.getDefault().post(bundle);
        // stopSelf leads to onDestroy, which unregisters from the bus and releases the store, the
        // timers and the client.
        stopSelf();
    }

    /**
     * Returns false only when both checked providers are disabled. Calling it is not read-only: it
     * also sets or clears locationError, which the activity handler relies on to notice a provider
     * change.
     */
    private Boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Strings.Decoder.decode(""));
        if (!locationManager.isProviderEnabled(Strings.Decoder.decode(""))
                && !locationManager.isProviderEnabled(Strings.Decoder.decode(""))) {
            locationError = LOCATION_ERROR_DENIED;
            TSLog.warning(Strings.Decoder.decode(""));
            return false;
        }
        locationError = null;
        return true;
    }

    /**
     * Used when Play Services are unavailable. It carries the raw availability result code rather
     * than one of the LOCATION_ERROR constants.
     */
    void sendLocationError(int errorCode) {
        Bundle bundle = new Bundle();
        bundle.putString(Strings.TSGeofence.decode(""), Strings.TSGeofence.decode(""));
        bundle.putInt(Strings.TSGeofence.decode(""), errorCode);
        EventBus.getDefault().post(bundle);
    }

    /**
     * Reads the odometer only when a stored value exists, so otherwise the in-memory value is
     * kept. It also refreshes isStarted and the sound flag, and sets stopDate from a minute count;
     * for example, 30 minutes gives now plus 1,800,000 ms. When continuous updates are running,
     * the live request gets the new accuracy, distance, defer and interval values and is
     * re-registered, so new settings apply without a restart.
     */
    final void loadSettings() {
        Settings.load();
        Bundle values = Settings.values;
        if (preferences.contains(Strings.TSGeofence.decode(""))) {
            odometer = preferences.getFloat(Strings.TSGeofence.decode(""), 0.0F);
        }
        isStarted = Settings.values.getBoolean(Strings.TSGeofence.decode(""), false);
        if (values.containsKey(Strings.TSGeofence.decode(""))) {
            soundEnabled = values.getBoolean(Strings.TSGeofence.decode(""), soundEnabled.booleanValue());
        }
        if (values.containsKey(Strings.TSGeofence.decode(""))) {
            int minutes = values.getInt(Strings.TSGeofence.decode(""), 0);
            if (minutes > 0) {
                stopDate = new Date(System.currentTimeMillis() + minutes * 60 * 1000);
            }
        }
        if (locationRequest != null && isRequestingLocation) {
            locationRequest.setPriority(Settings.getDesiredAccuracy());
            locationRequest.setSmallestDisplacement(Settings.getDistanceFilter());
            locationRequest.setMaxWaitTime(Settings.getDeferTime());
            locationRequest.setInterval(Settings.getLocationUpdateInterval());
            locationRequest.setFastestInterval(Settings.getFastestLocationUpdateInterval());
            restartLocationUpdates();
        }
        Settings.print();
    }

    /**
     * Treats the not-yet-known state (null) as stationary, which is what the filter and odometer
     * checks need before the first motion change.
     */
    private boolean getIsMoving() {
        return isMoving != null ? isMoving.booleanValue() : false;
    }

    /**
     * Returns null both when no URL is configured and when it is empty. Callers therefore treat an
     * empty URL as no sync target.
     */
    @Nullable
    private String getSyncUrl() {
        if (Settings.values.containsKey(Strings.Decoder.decode(""))) {
            String url = Settings.values.getString(Strings.Decoder.decode(""));
            return url.length() > 0 ? url : null;
        }
        return null;
    }

    /**
     * Maps the configured method name, ignoring case, to POST, PUT or OPTIONS. Any other name logs
     * a warning and falls back to POST, and a missing or null setting also gives POST.
     */
    private int getHttpMethod() {
        if (Settings.values.containsKey(Strings.Decoder.decode(""))) {
            String method = Settings.values.getString(Strings.Decoder.decode(""));
            if (method != null) {
                if (method.equalsIgnoreCase(Strings.Decoder.decode(""))) {
                    return Request.Method.POST;
                }
                if (method.equalsIgnoreCase(Strings.Decoder.decode(""))) {
                    return Request.Method.PUT;
                }
                if (method.equalsIgnoreCase(Strings.Decoder.decode(""))) {
                    return Request.Method.OPTIONS;
                }
                TSLog.warning(Strings.Decoder.decode("") + method);
                return Request.Method.POST;
            }
            return Request.Method.POST;
        }
        return Request.Method.POST;
    }

    /**
     * Parses the configured comma-separated activity list on every call, or a default list when
     * none is set. The result holds DetectedActivity integer constants, which the activity handler
     * matches against the current activity type.
     */
    private ArrayList getTrackedActivityTypes() {
        if (Settings.values.containsKey(Strings.Decoder.decode(""))) {
            return parseActivityTypes(Settings.values.getString(Strings.Decoder.decode("")));
        }
        return parseActivityTypes(Strings.Decoder.decode(""));
    }

    /**
     * Defaults to 1 day. A value of 0 makes persistLocation store nothing.
     */
    private int getMaxDaysToPersist() {
        return Settings.values.getInt(Strings.Decoder.decode(""), 1);
    }

    /**
     * Builds a new object on every call. That matters because createUploadRequest and
     * createBatchUploadRequest add the location data to it. Configured JSON that fails to parse is
     * logged and replaced by an empty object.
     */
    private JSONObject getRequestParams() {
        try {
            return Settings.values.containsKey(Strings.Decoder.decode(""))
                    ? new JSONObject(Settings.values.getString(Strings.Decoder.decode("")))
                    : new JSONObject();
        } catch (JSONException e) {
            TSLog.error(Strings.Decoder.decode(""));
            return new JSONObject();
        }
    }

    /**
     * Parses the configured header JSON in the same way as getRequestParams, with the same
     * empty-object fallback on a parse error.
     */
    private JSONObject getHeaders() {
        try {
            return Settings.values.containsKey(Strings.TSGeofence.decode(""))
                    ? new JSONObject(Settings.values.getString(Strings.TSGeofence.decode("")))
                    : new JSONObject();
        } catch (JSONException e) {
            TSLog.error(Strings.TSGeofence.decode(""));
            return new JSONObject();
        }
    }

    /**
     * Returning null makes the service start-only; clients talk to it through start intents and
     * the EventBus, not a binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Only logs the failure. There is no retry, so tracking stays off until another start command
     * builds a new client.
     */
    public void onConnectionFailed(ConnectionResult connectionResult) {
        TSLog.error(Strings.Decoder.decode(""));
    }

    /**
     * Does nothing while settings are invalid. Otherwise it creates the activity-recognition
     * PendingIntent and inspects the start intent. One action value asks for a single position,
     * copying its options extra, and stops there when tracking is not started. Another value
     * resets isMoving to null so the next motion state counts as a change. Every other path ends
     * in startTracking.
     */
    public void onConnected(Bundle connectionHint) {
        TSLog.info(Strings.Decoder.decode(""));
        if (!Settings.isValid()) {
            return;
        }

        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent across reconnects, so
        // removeActivityUpdates cancels the same registration.
        activityRecognitionIntent = PendingIntent.getService(this, 0, new Intent(this, ActivityRecognitionService.class), PendingIntent.FLAG_UPDATE_CURRENT);

        if (this.intent != null && this.intent.hasExtra(Strings.Decoder.decode(""))) {
            TSLog.debug(Strings.Decoder.decode("") + this.intent.getExtras());
            String action = this.intent.getStringExtra(Strings.Decoder.decode(""));
            if (action.equalsIgnoreCase(Strings.Decoder.decode(""))) {
                Bundle event = new Bundle();
                if (this.intent.hasExtra(Strings.Decoder.decode(""))) {
                    event.putString(Strings.Decoder.decode(""), intent.getStringExtra(Strings.Decoder.decode("")));
                }
                if (isLocationEnabled()) {
                    handleLocationTimeoutRequest(event);
                } else {
                    sendErrorCodeEvent(LOCATION_ERROR_DENIED);
                    if (!isStarted) {
                        this.stopSelf();
                    }
                }
                if (!isStarted) {
                    return;
                }
            } else if (action.equalsIgnoreCase(Strings.Decoder.decode(""))) {
                // With isMoving null, onMotionStateChange sees the previous state as different
                // from any new value and takes the full change path.
                isMoving = null;
            }
        }
        startTracking();
    }

    /**
     * Marks tracking as started and clears the relaunch flag before registering anything. With a
     * connected client it registers activity updates, initialises geofences, applies the saved
     * moving state and posts the startup event. Without one it only logs an error, yet isStarted
     * stays true.
     */
    private void startTracking() {
        TSLog.status(Strings.Decoder.decode(""));
        isStarted = Boolean.valueOf(true);
        isRelaunching = Boolean.valueOf(false);
        // Boot-up activity-recognition immediately.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            this.requestActivityUpdates();
            TSGeofence.initialize(this, googleApiClient);
            onMotionStateChange(Boolean.valueOf(Settings.getIsMoving()));
            sendStartupEvent();
        } else {
            TSLog.error(Strings.Decoder.decode(""));
        }
    }

    /**
     * Syncs persisted locations to the server when a URL is configured, otherwise returns and removes them.
     * Posts the result on the EventBus.
     */
    private void syncLocations() {
        if (pendingResponse != null) {
            // An upload is already in progress.
            Bundle event = new Bundle();
            event.putString(Strings.TSGeofence.decode(""), Strings.TSGeofence.decode(""));
            event.putBoolean(Strings.TSGeofence.decode(""), true);
            event.putBoolean(Strings.TSGeofence.decode(""), false);
            event.putString(Strings.TSGeofence.decode(""), Strings.TSGeofence.decode(""));

            EventBus.getDefault().post(event);
            return;
        }
        Bundle event = new Bundle();
        event.putString(Strings.TSGeofence.decode(""), Strings.TSGeofence.decode(""));
        event.putBoolean(Strings.TSGeofence.decode(""), true);
        event.putBoolean(Strings.TSGeofence.decode(""), false);
        event.putString(Strings.TSGeofence.decode(""), "");

        // With a sync URL and a network there are three outcomes. A null from
        // uploadPendingLocations means uploads are already outstanding, so a busy reply is posted.
        // An empty list succeeds at once and stops the service if tracking is off. Otherwise the
        // reply is parked in pendingResponse until onUploadFinished posts it.
        String url = getSyncUrl();
        if (url != null) {
            // Report an error if there is no network connection.
            if (isNetworkConnected()) {
                JSONArray jsonResponse = new JSONArray();
                event.putString(Strings.TSGeofence.decode(""), jsonResponse.toString());
                pendingRecords = uploadPendingLocations();
                if (pendingRecords == null) {
                    // An automatic upload is already in progress.
                    event.putString(Strings.TSGeofence.decode(""), Strings.TSGeofence.decode(""));
                    EventBus.getDefault().post(event);
                } else if (pendingRecords.isEmpty()) {
                    event.putBoolean(Strings.TSGeofence.decode(""), true);
                    EventBus.getDefault().post(event);
                    if (!isStarted) {
                        stopSelf();
                    }
                } else {
                    pendingResponse = event;
                }
            } else {
                event.putString(Strings.TSGeofence.decode(""), Strings.TSGeofence.decode(""));
                EventBus.getDefault().post(event);
            }
        } else {
            // Without a URL, every record is read and deleted from the store, then returned in the
            // reply, so a later sync will not return them again.
            List<LocationRecord> records = locationStore.all();
            locationStore.destroyAll(records);

            JSONArray locations = new JSONArray();
            if (!records.isEmpty()) {
                for (LocationRecord record : records) {
                    locations.put(record.json);
                }
            }
            event.putString(Strings.TSGeofence.decode(""), locations.toString());
            event.putBoolean(Strings.TSGeofence.decode(""), true);
            EventBus.getDefault().post(event);

            if (!isStarted) {
                stopSelf();
            }
        }
    }

    /**
     * Reloads settings and restarts activity updates and, when moving, location updates.
     */
    private void handleRestart(Bundle event) {
        TSLog.header(Strings.Decoder.decode(""));
        loadSettings();
        TSLog.footer();

        // Registers activity updates again so a changed recognition interval takes effect.
        // Continuous location updates restart only when the saved state is moving.
        requestActivityUpdates();
        if (Settings.getIsMoving()) {
            startLocationUpdates();
        }
    }

    /**
     * Each notify flag defaults to false unless present. The loitering delay is read only when the
     * dwell key is present, so a delay without a dwell flag is ignored. The reply marks success
     * only when createAndPersist returns without throwing; an IllegalArgumentException puts its
     * message in the reply instead.
     */
    private void handleAddGeofence(Bundle event) {
        String identifier = event.getString(Strings.TSGeofence.decode(""));
        boolean notifyOnEntry = false;
        boolean notifyOnExit = false;
        boolean notifyOnDwell = false;
        int loiteringDelay = 0;

        if (event.containsKey(Strings.TSGeofence.decode(""))) {
            notifyOnEntry = event.getBoolean(Strings.TSGeofence.decode(""));
        }
        if (event.containsKey(Strings.TSGeofence.decode(""))) {
            notifyOnExit = event.getBoolean(Strings.TSGeofence.decode(""));
        }
        if (event.containsKey(Strings.TSGeofence.decode(""))) {
            notifyOnDwell = event.getBoolean(Strings.TSGeofence.decode(""));
            if (event.containsKey(Strings.TSGeofence.decode(""))) {
                loiteringDelay = event.getInt(Strings.TSGeofence.decode(""));
            }
        }

        Bundle geoEvent = new Bundle();
        geoEvent.putString(Strings.TSGeofence.decode(""), Strings.TSGeofence.decode(""));
        geoEvent.putString(Strings.TSGeofence.decode(""), identifier);
        geoEvent.putBoolean(Strings.TSGeofence.decode(""), true);
        geoEvent.putBoolean(Strings.TSGeofence.decode(""), false);

        try {
            TSGeofence.createAndPersist(identifier, event.getFloat(Strings.TSGeofence.decode("")), event.getDouble(Strings.TSGeofence.decode("")), event.getDouble(Strings.TSGeofence.decode("")), notifyOnEntry, notifyOnExit, notifyOnDwell, loiteringDelay);
            geoEvent.putBoolean(Strings.TSGeofence.decode(""), true);
        } catch (IllegalArgumentException e) {
            TSLog.error(Strings.TSGeofence.decode(""));
            e.printStackTrace();

            geoEvent.putString(Strings.TSGeofence.decode(""), e.getMessage());
        }
        EventBus.getDefault().post(geoEvent);
    }

    /**
     * Parses the geofence array and lets TSGeofence add them all. When it reports failure, the
     * reply carries the missing-fields message. On a JSONException the reply is still posted, but
     * only with the values set before the try block.
     */
    private void handleAddGeofences(Bundle event) {
        Bundle geoEvent = new Bundle();
        geoEvent.putString(Strings.TSGeofence.decode(""), Strings.TSGeofence.decode(""));
        geoEvent.putString(Strings.TSGeofence.decode(""), Strings.TSGeofence.decode(""));
        geoEvent.putBoolean(Strings.TSGeofence.decode(""), true);
        geoEvent.putBoolean(Strings.TSGeofence.decode(""), false);

        try {
            JSONArray jsonGeofences = new JSONArray(event.getString(Strings.TSGeofence.decode("")));
            boolean created = TSGeofence.addAllFromJson(jsonGeofences);
            geoEvent.putBoolean(Strings.TSGeofence.decode(""), created);
            if (!created) {
                geoEvent.putString(Strings.TSGeofence.decode(""), TSGeofence.getMissingFieldsMessage());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(geoEvent);
    }

    /**
     * Reads the stored geofence JSON straight from SharedPreferences rather than asking
     * TSGeofence. A missing or unparsable value gives an empty array.
     */
    private void handleGetGeofences(Bundle event) {
        Bundle geoEvent = new Bundle();
        geoEvent.putBoolean(Strings.TSGeofence.decode(""), true);
        geoEvent.putString(Strings.TSGeofence.decode(""), event.getString(Strings.TSGeofence.decode("")));

        JSONArray jsonResponse = new JSONArray();
        // Read stored geofences from preferences.
        if (preferences.contains(Strings.TSGeofence.decode(""))) {
            try {
                jsonResponse = new JSONArray(preferences.getString(Strings.TSGeofence.decode(""), Strings.TSGeofence.decode("")));
            } catch (JSONException e) {
                TSLog.error(Strings.TSGeofence.decode(""));
                e.printStackTrace();
            }
        }
        geoEvent.putString(Strings.TSGeofence.decode(""), jsonResponse.toString());
        EventBus.getDefault().post(geoEvent);
    }

    /**
     * Applies the requested moving state only when location is enabled. Otherwise the reply
     * carries the DENIED code, and a separate error event is sent as well.
     */
    private void handleMotionChange(Bundle event) {
        Bundle bundle = new Bundle();
        bundle.putString(Strings.TSGeofence.decode(""), Strings.TSGeofence.decode(""));
        bundle.putBoolean(Strings.TSGeofence.decode(""), true);
        if (isLocationEnabled()) {
            Boolean isMoving = Boolean.valueOf(event.getBoolean(Strings.TSGeofence.decode("")));
            onMotionStateChange(isMoving);
            bundle.putBoolean(Strings.TSGeofence.decode(""), true);
            bundle.putBoolean(Strings.TSGeofence.decode(""), isMoving.booleanValue());
        } else {
            bundle.putBoolean(Strings.TSGeofence.decode(""), false);
            bundle.putInt(Strings.TSGeofence.decode(""), LOCATION_ERROR_DENIED.intValue());
            sendErrorCodeEvent(LOCATION_ERROR_DENIED);
        }
        EventBus.getDefault().post(bundle);
    }

    /**
     * Echoes the store's clear() result as the reply's success value.
     */
    private void handleClearDatabase(Bundle event) {
        boolean result = locationStore.clear();
        Bundle bundle = new Bundle();
        bundle.putString(Strings.TSGeofence.decode(""), event.getString(Strings.TSGeofence.decode("")));
        bundle.putBoolean(Strings.TSGeofence.decode(""), result);
        EventBus.getDefault().post(bundle);
    }

    /**
     * Persists an incoming location
     */
    private void handleInsertLocation(Bundle event) {
        Bundle bundle = new Bundle();
        bundle.putString(Strings.Decoder.decode(""), Strings.Decoder.decode(""));
        bundle.putBoolean(Strings.Decoder.decode(""), true);
        bundle.putBoolean(Strings.Decoder.decode(""), false);

        try {
            // The incoming JSON is stored subject to the configured record limit. A JSONException,
            // from bad JSON or a missing field, is reported through the reply's message.
            JSONObject jsonLocation = new JSONObject(event.getString(Strings.Decoder.decode("")));
            bundle.putString(Strings.Decoder.decode(""), jsonLocation.getString(Strings.Decoder.decode("")));
            boolean success = locationStore.persist(jsonLocation, Settings.getMaxRecordsToPersist().intValue());
            bundle.putBoolean(Strings.Decoder.decode(""), success);

            // Trigger sync if we're online
            String syncUrl = getSyncUrl();
            // When auto-sync is on, a URL is set and the network is up, an upload starts. Its null
            // or list return is ignored, so an upload that is already running simply leaves this
            // one out.
            if (success && Settings.getAutoSync() && syncUrl != null && isNetworkConnected()) {
                uploadPendingLocations();
            }
            bundle.putBoolean(Strings.Decoder.decode(""), success);
        } catch (JSONException e) {
            TSLog.error(Strings.Decoder.decode(""));
            e.printStackTrace();
            bundle.putString(Strings.Decoder.decode(""), e.getMessage());
        }
        EventBus.getDefault().post(bundle);
    }

    /**
     * Clears the moving flag in Settings, which startTracking reads on the next start, and stops
     * geofencing. stopSelf then leads to onDestroy for the rest of the cleanup.
     */
    private void handleStop(Bundle event) {
        TSLog.info(Strings.Decoder.decode(""));
        Settings.setIsMoving(false);
        TSGeofence.stop();
        stopSelf();
    }

    /**
     * A negative count from the store leaves the reply's success false and adds no count.
     */
    private void handleGetCount(Bundle event) {
        Bundle bundle = new Bundle();
        bundle.putString(Strings.TSGeofence.decode(""), Strings.TSGeofence.decode(""));
        bundle.putBoolean(Strings.TSGeofence.decode(""), true);
        bundle.putBoolean(Strings.TSGeofence.decode(""), false);

        int count = locationStore.count();
        if (count >= 0) {
            bundle.putBoolean(Strings.TSGeofence.decode(""), true);
            bundle.putInt(Strings.TSGeofence.decode(""), count);
        }
        EventBus.getDefault().post(bundle);
    }

    /**
     * Returns every stored record without deleting it, unlike the no-URL branch of syncLocations.
     */
    private void handleGetLocations() {
        Bundle bundle = new Bundle();
        bundle.putString(Strings.Decoder.decode(""), Strings.Decoder.decode(""));
        bundle.putBoolean(Strings.Decoder.decode(""), true);


        List<LocationRecord> results = locationStore.all();
        JSONArray jsonLocations = new JSONArray();
        for (LocationRecord record : results) {
            jsonLocations.put(record.json);
        }

        bundle.putString(Strings.Decoder.decode(""), jsonLocations.toString());
        EventBus.getDefault().post(bundle);
    }

    /**
     * Replies with the in-memory odometer in metres.
     */
    private void handleGetOdometer() {
        Bundle bundle = new Bundle();
        bundle.putString(Strings.Decoder.decode(""), Strings.Decoder.decode(""));
        bundle.putBoolean(Strings.Decoder.decode(""), true);
        bundle.putBoolean(Strings.Decoder.decode(""), true);
        bundle.putFloat(Strings.Decoder.decode(""), odometer);

        EventBus.getDefault().post(bundle);
    }

    /**
     * Plays the error tone only when sound is on, then posts a failure event with the given code.
     */
    private void sendErrorCodeEvent(Integer errorCode) {
        // Play a sound, if enabled.
        if (soundEnabled) {
            playSoundForEvent(Strings.Decoder.decode(""));
        }
        Bundle bundle = new Bundle();
        bundle.putString(Strings.Decoder.decode(""), Strings.Decoder.decode(""));
        bundle.putBoolean(Strings.Decoder.decode(""), true);
        bundle.putBoolean(Strings.Decoder.decode(""), false);
        bundle.putInt(Strings.Decoder.decode(""), errorCode);
        EventBus.getDefault().post(bundle);
    }

    /**
     * Takes the timeout from settings, and the request options may override it. With a maximum age
     * and an earlier fix, the earlier fix is reused when its age (now minus its time) is at most
     * maximumAge in milliseconds. For example, a fix taken 5000 ms ago with maximumAge 10000 is
     * reused and no request is made. A JSONException is printed, and the request still goes out
     * with whatever timeout was reached.
     */
    private void handleLocationTimeoutRequest(Bundle event) {
        if (!isLocationEnabled()) {
            sendErrorCodeEvent(LOCATION_ERROR_DENIED);
            return;
        }
        int timeout = Settings.getLocationTimeout();
        JSONObject requestOpts = new JSONObject();
        try {
            requestOpts.put(Strings.TSGeofence.decode(""), Strings.TSGeofence.decode(""));
            JSONObject options = new JSONObject();
            if (event.containsKey(Strings.TSGeofence.decode(""))) {
                options = new JSONObject(event.getString(Strings.TSGeofence.decode("")));
            }

            if (options != null) {
                requestOpts.put(Strings.TSGeofence.decode(""), event.getString(Strings.TSGeofence.decode("")));
                if (options.has(Strings.TSGeofence.decode(""))) {
                    timeout = options.getInt(Strings.TSGeofence.decode(""));
                }
                // Use the previous location when it is recent enough.
                if (options.has(Strings.TSGeofence.decode("")) && previousLocation != null) {
                    long maximumAge = options.getLong(Strings.TSGeofence.decode(""));
                    Long now = System.currentTimeMillis();

                    if (previousLocation.getTime() - now + maximumAge >= 0) {
                        handleLocation(previousLocation);
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestSingleLocation(timeout, requestOpts);
    }

    /**
     * Sets the odometer to zero, saves it, and replies with success.
     */
    private void resetOdometer() {
        resetStored();

        Bundle event = new Bundle();
        event.putString(Strings.Decoder.decode(""), Strings.Decoder.decode(""));
        event.putBoolean(Strings.Decoder.decode(""), true);
        event.putBoolean(Strings.Decoder.decode(""), true);
        EventBus.getDefault().post(event);
    }

    /**
     * Plays the requested tone for 1000 ms whether or not sound is enabled, unlike
     * playSoundForEvent.
     */
    private void playTone(int soundId) {
        getToneGenerator().startTone(soundId, 1000);
    }

    /**
     * Filters out certain locations.
     */
    private boolean filterLocation(Location location) {
        // Affects only whether a fix counts toward the odometer; handleLocation still persists and
        // posts it. A fix is filtered only while moving, when its accuracy is above 20 m, more
        // than ten times the running average, and it has no positive speed. For example, with an
        // average of 8 m, a 90 m fix without speed is filtered because 90 is greater than 80.
        if (previousLocation == null) {
            return false;
        }

        boolean isBelowMinimumAccuracy = (location.getAccuracy() <= 20.0F);
        boolean isWorseThanAverageAccuracy = (averageAccuracy != null) && (location.getAccuracy() > (averageAccuracy.floatValue() * 10));
        boolean hasSpeed = location.hasSpeed() && (location.getSpeed() > 0);

        // Ignore anything below certain inaccuracy.
        if (isBelowMinimumAccuracy) {
            return false;
        }

        // If moving, ensure the location.accuracy is not 10x worse than average accuracy.
        if (getIsMoving()) {
            if (isWorseThanAverageAccuracy && !hasSpeed) {
                playSoundForEvent(Strings.Decoder.decode(""));
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * previousLocation is replaced before filtering. Only unfiltered fixes update the odometer and
     * become the new distance reference. Every fix, filtered or not, enters the accuracy window;
     * once it holds 10 values, an 11th removes the oldest. The average is the window sum divided
     * by its size, so a window of 10, 20 and 30 gives 20.
     */
    private void onLocationUpdated(Location location) {
        previousLocation = location;

        if ( !filterLocation(location) ) {
            updateOdometer(location);
            distanceReferenceLocation = location;
        }

        // Recalculate average accuracy
        accuracyHistory.add(Float.valueOf(location.getAccuracy()));
        if (accuracyHistory.size() > 10) {
            accuracyHistory.remove(0);
        }
        int size = accuracyHistory.size();
        float sum = 0;
        for (Float accuracy : (ArrayList<Float>) accuracyHistory) {
            sum += accuracy.floatValue();
        }
        averageAccuracy = Float.valueOf(sum / size);
    }

    /**
     * Builds a request to the configured URL using the configured method, params and headers, with
     * ConfigResponseListener and VolleyErrorListener as callbacks. A JSONException while building
     * it is only printed.
     */
    private void sendRequest() {
        try {
            String url = Settings.values.getString(Strings.TSGeofence.decode(""));
            HttpRequest request =  new HttpRequest(
                getHttpMethod(),
                url,
                getRequestParams(),
                getHeaders(),
                new ConfigResponseListener(this),
                new VolleyErrorListener(this)
            );
            requestQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives every Bundle posted on the default bus. Bundles holding one particular key are
     * dropped at once, and nothing runs while settings are invalid. The first chain may restart or
     * start tracking; the second, independent chain dispatches the remaining actions. An action
     * that matches neither does nothing.
     */
    @Subscribe
    public void onEventBackgroundThread(Bundle event) {
        if (event.containsKey(Strings.Decoder.decode(""))) {
            return;
        }

        if (!Settings.isValid()) {
            return;
        }

        TSLog.trace(event.toString());

        String action = event.getString(Strings.Decoder.decode(""));

        // Rebuild our configuration from stored config.
        if (Strings.Decoder.decode("").equalsIgnoreCase(action)) {
            handleRestart(event);
        } else if (Strings.Decoder.decode("").equalsIgnoreCase(action)) {
            startTracking();
        }
        if (Strings.Decoder.decode("").equalsIgnoreCase(action)) {
            handleGetLocations();
        } else if (Strings.Decoder.decode("").equalsIgnoreCase(action)) {
            handleMotionChange(event);
        } else if (Strings.Decoder.decode("").equalsIgnoreCase(action)) {
            syncLocations();
        } else if (Strings.Decoder.decode("").equalsIgnoreCase(action)) {
            handleGetOdometer();
        } else if (Strings.Decoder.decode("").equalsIgnoreCase(action)) {
            resetOdometer();
        } else if (Strings.Decoder.decode("").equalsIgnoreCase(action)) {
            handleAddGeofence(event);
        } else if (Strings.Decoder.decode("").equalsIgnoreCase(action)) {
            handleAddGeofences(event);
        } else if (Strings.Decoder.decode("").equalsIgnoreCase(action)) {
            handleRemoveGeofence(event.getString(Strings.Decoder.decode("")));
        } else if (Strings.Decoder.decode("").equalsIgnoreCase(action)) {
            handleRemoveGeofences();
        } else if (Strings.Decoder.decode("").equalsIgnoreCase(action)) {
            handleGetGeofences(event);
        } else if (Strings.Decoder.decode("").equalsIgnoreCase(action)) {
            playTone(event.getInt(Strings.Decoder.decode("")));
        } else if (Strings.Decoder.decode("").equalsIgnoreCase(action)) {
            handleLocationTimeoutRequest(event);
        } else if (Strings.Decoder.decode("").equalsIgnoreCase(action)) {
            handleClearDatabase(event);
        } else if (Strings.Decoder.decode("").equalsIgnoreCase(action)) {
            handleInsertLocation(event);
        } else if (Strings.Decoder.decode("").equalsIgnoreCase(action)) {
            handleGetCount(event);
        } else if (Strings.Decoder.decode("").equalsIgnoreCase(action)) {
            handleStop(event);
        }
    }

    /**
     * Steps, in order: record the activity, detect provider changes, check the stop date, honour
     * stopOnTerminate, run the stop-timeout countdown, and finally apply a motion change. A change
     * is applied only when confidence reaches the configured minimum (default 80). For example, a
     * tracked walking activity at 75 while stationary does nothing, while at 85 it calls
     * onMotionStateChange(true).
     */
    @Subscribe
    public void onEventBackgroundThread(ActivityRecognitionResult result) {
        // Safety-net:  ensure user added required permissions.
        if (!Settings.isValid()) {
            return;
        }

        this.currentActivity = result.getMostProbableActivity();
        String name = getActivityName(currentActivity.getType());
        int confidence = currentActivity.getConfidence();

        TSLog.status(Strings.TSGeofence.decode("") + name + Strings.TSGeofence.decode("") + confidence + Strings.TSGeofence.decode(""));

        // Detect changes of the location-services permission.
        Boolean hadLocationError = (locationError != null);
        // isLocationEnabled also updates locationError, so each result compares against the
        // previous check. Going from error to enabled re-applies the current motion state, and
        // going from enabled to error sends one DENIED event.
        Boolean isLocationEnabled = isLocationEnabled();

        if (hadLocationError && isLocationEnabled) {
            TSLog.warning(Strings.TSGeofence.decode("") + this.locationError);
            onMotionStateChange(Boolean.valueOf(isMoving.booleanValue()));
        } else if (!hadLocationError && !isLocationEnabled) {
            TSLog.warning(Strings.TSGeofence.decode(""));
            sendErrorCodeEvent(this.locationError);
        }

        /**
         * Check Date stop condition every ActivityRecognition event
         */
        if (stopDate != null) {
            // Compares the result's own time with stopDate. On expiry, stopDate is cleared before
            // stopping so the check cannot fire twice.
            Date currentDate = new Date(result.getTime());
            if (currentDate.after(stopDate)) {
                TSLog.info(Strings.TSGeofence.decode(""));
                stopDate = null;
                this.stopSelf();
                return;
            }
        }

        // Stop sampling activity if stopOnTerminate enabled and app is terminated.
        if (!isAppInForeground() && Settings.getStopOnTerminate()) {
            // Stops the service once no task of this app is running, but only when stopOnTerminate
            // is set.
            this.stopSelf();
            return;
        }

        Boolean wasMoving = (isMoving != null) ? isMoving.booleanValue() : false;
        Boolean isMovingActivity = getTrackedActivityTypes().contains(Integer.valueOf(currentActivity.getType()));

        // Motion-state transition triggers.
        boolean motionchangeToMoving = (!wasMoving && isMovingActivity);
        // A move to a tracked activity while stationary, or to an untracked one while moving, is a
        // transition. An untracked activity while a countdown is running (stationarySinceMillis
        // above zero) only reports the elapsed time.
        boolean motionchangeToStationaryWhileMoving = (wasMoving && !isMovingActivity);
        boolean motionchangeToStationary = false;
        // When stationarySinceMillis > 0, we're counting stopTimeout
        boolean stationaryEventsWhileStopTimeoutCountdown = !isMovingActivity && (stationarySinceMillis > 0);

        // When leaving the moving state with a positive stop timeout and no countdown running, a
        // countdown starts instead of an immediate change. For example, 5 minutes posts a
        // ResetRunnable after 300000 ms. With a timeout of 0, the same event skips the countdown
        // and goes straight to the confidence check.
        long stopTimeout = Settings.getStopTimeout();
        if (motionchangeToStationaryWhileMoving && (stopTimeout > 0) && (stationarySinceMillis == 0)) {
            TSLog.status(Strings.TSGeofence.decode("") + stopTimeout + Strings.TSGeofence.decode(""));
            cancelStopTimeout();
            // Uses elapsed realtime, the same clock used later to compute elapsed minutes during
            // the countdown.
            stationarySinceMillis = result.getElapsedRealtimeMillis();

            playSoundForEvent(Strings.TSGeofence.decode(""));

            // getLastLocation can return null. stationaryLocation then stays null, so the
            // LocationResult handler cannot cancel the countdown by distance.
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation != null) {
                stationaryLocation = lastLocation;
            }

            stopTimeoutRunnable = new ResetRunnable(this);
            handler.postDelayed(stopTimeoutRunnable, (stopTimeout * 60 * 1000));

            playSoundForEvent(Strings.TSGeofence.decode(""));
            return;
        }

        if (stationaryEventsWhileStopTimeoutCountdown) {
            long elapsedSinceDidBecomeStationaryMillis = result.getElapsedRealtimeMillis() - stationarySinceMillis;
            long elapsedSinceDidBecomeStationaryMinutes = TimeUnit.MILLISECONDS.toMinutes(elapsedSinceDidBecomeStationaryMillis);
            TSLog.debug(Strings.TSGeofence.decode("") + stopTimeout + Strings.TSGeofence.decode("") + elapsedSinceDidBecomeStationaryMinutes);
            return;
        }

        cancelStopTimeout();

        // Calculate if we need to fire an #ACTION_CHANGE_PACE event.
        int minConfidence = Settings.values.getInt(Strings.TSGeofence.decode(""), 80);
        // Reached only with no countdown running or after one is cancelled here, for example when
        // a tracked activity appears during a countdown.
        boolean isChangeEvent = motionchangeToMoving || motionchangeToStationaryWhileMoving || motionchangeToStationary;

        if (isChangeEvent && (confidence >= minConfidence)) {
            onMotionStateChange(Boolean.valueOf(isMovingActivity));
        }
    }

    /**
     * Handles every LocationResult on the bus, including the one requestLastKnownLocation builds.
     * Any fix cancels the pending single-location timeout and clears locationError so
     * provider-change detection can work again. A string in the fix's extras classifies it as a
     * forced one-off, a motion change or a regular update.
     */
    @Subscribe
    public void onEventBackgroundThread(LocationResult result) {
        // Safety-net:  ensure user added required permissions.
        if (!Settings.isValid()) {
            return;
        }
        TSLog.header(Strings.TSGeofence.decode(""));

        if (!hasSentStartEvent) {
            sendStartupEvent();
        }

        // Remove any pending locationTimeout Runnable request
        handler.removeCallbacks(locationTimeoutRunnable);

        // Enable #provider-change events indicating permissions restored.
        locationError = null;

        if (needsLastLocation) {
            needsLastLocation = Boolean.valueOf(false);
        }

        final Location lastLocation = result.getLastLocation();
        // Extract details about how location was requested from the Bundle we attached:
        String watch = lastLocation.getExtras().getString(Strings.TSGeofence.decode(""));

        // Each extras value is compared without regard to case against one marker. A fix matching
        // neither marker takes the regular-update branch.
        boolean isForceReloadEvent = watch.equalsIgnoreCase(Strings.TSGeofence.decode(""));
        boolean isMotionChangeEvent = watch.equalsIgnoreCase(Strings.TSGeofence.decode(""));

        // Ignore duplicate locations.
        if ((previousLocation != null) && !isForceReloadEvent && !isMotionChangeEvent && (lastLocation.getLatitude() == previousLocation.getLatitude()) && (lastLocation.getLongitude() == previousLocation.getLongitude())) {
            TSLog.warning(Strings.TSGeofence.decode(""));
            return;
        }

        // Cancel stop-detection when we moved away from the stationary location.
        if ((stationarySinceMillis > 0) && (stationaryLocation != null)) {
            // During a countdown, a fix farther than the stationary radius from stationaryLocation
            // cancels it. For example, with a radius of 25 and a distance of 40, the countdown is
            // cancelled.
            float distance = lastLocation.distanceTo(stationaryLocation);
            TSLog.debug(Strings.TSGeofence.decode("") + distance);
            if (distance > Settings.getStationaryRadius().intValue()) {
                cancelStopTimeout();
            }
        }
        // The motion-change fix may first relaunch the app. Continuous updates then start when
        // moving or stop when stationary, and the fix is handled like any other.
        if (isMotionChangeEvent) {
            handleForceReloadOnMotion(lastLocation);

            if (isMoving) {
                startLocationUpdates();
                playSoundForEvent(Strings.TSGeofence.decode(""));
            } else {
                TSLog.status(Strings.TSGeofence.decode(""));
                stopLocationUpdates();

                motionLocation = lastLocation;
                playSoundForEvent(Strings.TSGeofence.decode(""));
            }

            this.handleLocation(lastLocation);

        } else if (isForceReloadEvent) {
            // A forced one-off fix is handled, and the service stops afterwards if tracking was
            // never started.
            TSLog.status(Strings.TSGeofence.decode("") + isStarted);
            this.handleLocation(lastLocation);
            playSoundForEvent(Strings.TSGeofence.decode(""));
            if (!this.isStarted) {
                this.stopSelf();
                return;
            }
        } else {

            // Elasticity changes the distance filter only when the fix is no less accurate than
            // the average, elasticity is not disabled and a distance filter is set. Updates are
            // re-registered only when the computed value differs from the current one, to avoid
            // needless restarts.
            if (locationRequest != null) {
                // Engage "elasticity": dampen distanceFilter according to speed.
                if (lastLocation.getAccuracy() <= averageAccuracy && !Settings.getDisableElasticity() && Settings.getDistanceFilter() > 0) {
                    float elasticDistanceFilter = Settings.calculateDistanceFilter(lastLocation.getSpeed());
                    if (elasticDistanceFilter != locationRequest.getSmallestDisplacement()) {
                        TSLog.debug(Strings.TSGeofence.decode("") + locationRequest.getSmallestDisplacement() + Strings.TSGeofence.decode("") + elasticDistanceFilter + Strings.TSGeofence.decode(""));
                        locationRequest.setSmallestDisplacement(elasticDistanceFilter);
                        restartLocationUpdates();
                    }
                }
            }

            // A regular location update has arrived.
            List<Location> locations = result.getLocations();
            // With auto-sync and batch sync both on, the disable flag is raised while every
            // location in the result is handled. It is then lowered and followed by a single
            // uploadPendingLocations call, so the whole result is uploaded together.
            if (locations.size() > 0 && Settings.getAutoSync() && Settings.getBatchSync()) {
                Settings.setDisableAutoSync(true);
            }
            Iterator iterator = locations.iterator();
            while (iterator.hasNext()) {
                Location location = (Location) iterator.next();
                this.handleLocation(location);
            }
            if (Settings.getDisableAutoSync()) {
                Settings.setDisableAutoSync(false);
                this.uploadPendingLocations();
            }
            playSoundForEvent(Strings.TSGeofence.decode(""));
        }
        // Integer division by a day's milliseconds means only whole days count. For example, 30
        // hours gives 1 and triggers a prune, while 23 hours gives 0 and does not.
        Calendar now = Calendar.getInstance();
        long diff = (now.getTimeInMillis() - lastCalendarCheck.getTimeInMillis()) / DateUtils.DAY_IN_MILLIS;
        if (diff >= 1) {
            locationStore.prune(getMaxDaysToPersist());
            lastCalendarCheck = now;
        }
    }

    /**
     * Updates the odometer and accuracy state, then stamps the odometer into the fix's extras. A
     * record limit of 0 turns persistence off, and for one request type a boolean in the params
     * JSON can override the decision. A fix is stored only while tracking is started. A relaunch
     * in progress stops processing here; otherwise the app is relaunched when it is in the
     * background with reload-on-location set, or the Location is posted on the bus.
     */
    private void handleLocation(Location location) {
        onLocationUpdated(location);

        TSLog.debug(Strings.Decoder.decode("") + odometer + Strings.Decoder.decode("") + averageAccuracy);

        boolean persistLocation = (Settings.getMaxRecordsToPersist().intValue() != 0);
        Bundle extras = location.getExtras();
        extras.putFloat(Strings.Decoder.decode(""), odometer);
        if (extras.getString(Strings.Decoder.decode("")).equalsIgnoreCase(Strings.Decoder.decode(""))) {
            if (extras.containsKey(Strings.Decoder.decode(""))) {
                try {
                    JSONObject params = new JSONObject(extras.getString(Strings.Decoder.decode("")));
                    if (params.has(Strings.Decoder.decode(""))) {
                        persistLocation = params.getBoolean(Strings.Decoder.decode(""));
                    }
                } catch (JSONException e) {
                    TSLog.warning(Strings.Decoder.decode(""));
                    e.printStackTrace();
                }
            }
        }

        if (isStarted && persistLocation) {
            persistLocation(location);
        }

        if (isRelaunching) {
            return;
        }

        if (Settings.getForceReloadOnLocationChange() && !isAppInForeground()) {
            Bundle event = new Bundle();
            event.putString(Strings.Decoder.decode(""), locationToJson(location, currentActivity).toString());
            launchActivity(FORCE_RELOAD_LOCATION_CHANGE, event);
            if (intent != null) {
                intent.removeExtra(Strings.Decoder.decode(""));
            }

        } else {
            EventBus.getDefault().post(location);
        }
    }

    /**
     * Handles a geofence transition: persists the triggering location and optionally relaunches the app.
     */
    @Subscribe
    public void onEventBackgroundThread(GeofencingEvent event) {
        // Only the first triggering geofence is used. An unknown transition leaves the action
        // null. A missing extras bundle is replaced so the identifier and action can be attached
        // before the location is stored through the same persist path as ordinary fixes.
        if (!Settings.isValid()) {
            return;
        }
        this.geofencingEvent = event;

        Location location = event.getTriggeringLocation();
        Bundle extras = location.getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        String action = null;
        switch (this.geofencingEvent.getGeofenceTransition()) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                action = Strings.TSGeofence.decode("");
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                action = Strings.TSGeofence.decode("");
                break;
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                action = Strings.TSGeofence.decode("");
                break;
            default:
                break;
        }
        Geofence fence = event.getTriggeringGeofences().get(0);
        extras.putString(Strings.TSGeofence.decode(""), fence.getRequestId());
        extras.putString(Strings.TSGeofence.decode(""), action);
        location.setExtras(extras);

        if (Settings.getMaxRecordsToPersist().intValue() != 0) {
            // Same behaviour as onLocationChanged... insert geofencing location and attempt sync with server.
            persistLocation(location);
        }

        Log.i(Strings.TSGeofence.decode(""), Strings.TSGeofence.decode("") + event);

        // The app is relaunched only from the background, and only once while isRelaunching stays
        // set.
        if (Settings.getForceReloadOnGeofence() && !isAppInForeground()) {
            if (!this.isRelaunching) {
                Bundle bundle = new Bundle();
                bundle.putString(Strings.TSGeofence.decode(""), geofencingEventToJson(event, currentActivity).toString());
                this.launchActivity(FORCE_RELOAD_GEOLOCATION, bundle);
            }
        }
        playSoundForEvent(Strings.TSGeofence.decode(""));
    }

    /**
     * Removes a pending ResetRunnable and resets the countdown fields. With no countdown running
     * it only zeroes stationarySinceMillis and clears stationaryLocation. It runs before a new
     * countdown starts, so two countdowns never overlap.
     */
    private void cancelStopTimeout() {

        if (stopTimeoutRunnable != null) {
            TSLog.status(Strings.TSGeofence.decode(""));
            if (isMoving) {
                playSoundForEvent(Strings.TSGeofence.decode(""));
            }
            handler.removeCallbacks(stopTimeoutRunnable);
            stopTimeoutRunnable = null;
        }
        stationaryLocation = null;
        stationarySinceMillis = 0;
    }

    /**
     * Execute ActivityRecognition-based motionchange event.
     */
    void onMotionStateChange(Boolean isMoving) {
        // Ignored until tracking has started, which is why onConnected relies on startTracking to
        // apply the first state.
        if (!this.isStarted || !Settings.isValid()) {
            return;
        }

        Boolean wasMoving = this.isMoving;
        this.isMoving = isMoving;
        Settings.setIsMoving(this.isMoving);
        TSLog.debug(Strings.TSGeofence.decode("") + this.isMoving + Strings.TSGeofence.decode("") + wasMoving);

        // Reference comparison works because every caller passes Boolean.valueOf, which returns
        // the shared TRUE and FALSE objects; a null previous state always counts as a change. An
        // unchanged state asks for one position with empty options. A change stops continuous
        // updates, cancels any countdown and asks for a fix marked as a motion change. That fix
        // then starts or stops updates in the LocationResult handler.
        if (wasMoving == this.isMoving) {
            // Send one off request for current position.
            this.requestSingleLocation(DEFAULT_LOCATION_TIMEOUT, new JSONObject());
        } else {
            if (!this.isMoving) {
                // Fall back to the last known location if the single request times out.
                this.needsLastLocation = Boolean.valueOf(true);
            }

            JSONObject json = new JSONObject();
            try {
                json.put(Strings.TSGeofence.decode(""), Strings.TSGeofence.decode(""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.stopLocationUpdates();
            this.cancelStopTimeout();
            this.requestSingleLocation(DEFAULT_LOCATION_TIMEOUT, json);
        }
    }

    /**
     * Sets the odometer to zero and saves it asynchronously with apply().
     */
    private void resetStored() {
        odometer = 0f;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(Strings.Decoder.decode(""), this.odometer);
        editor.apply();
    }

    /**
     * Adds nothing for the first fix (no reference yet) or for a fix without speed. While
     * stationary, moves shorter than the stationary radius are also ignored; with a radius of 25,
     * a 10 m jump is skipped, but the same jump counts while moving. onLocationUpdated still moves
     * the reference to the new fix, so a skipped distance is never added later.
     */
    private void updateOdometer(Location location) {
        if (distanceReferenceLocation == null) {
            return;
        }
        if (!location.hasSpeed()) {
            return;
        }

        float distance = location.distanceTo(distanceReferenceLocation);
        if (!getIsMoving() && distance < Settings.getStationaryRadius().intValue()) {
            return;
        }

        odometer += distance;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(Strings.Decoder.decode(""), this.odometer);
        editor.apply();
    }

    /**
     * Relaunches the app with the current moving state and the fix's JSON, but only from the
     * background with reload-on-motion set.
     */
    private void handleForceReloadOnMotion(Location location) {
        if (!isAppInForeground() && Settings.getForceReloadOnMotionChange()) {
            Bundle bundle = new Bundle();
            bundle.putString(Strings.TSGeofence.decode(""), Strings.TSGeofence.decode(""));
            bundle.putBoolean(Strings.TSGeofence.decode(""), true);
            bundle.putBoolean(Strings.TSGeofence.decode(""), true);
            bundle.putBoolean(Strings.TSGeofence.decode(""), Settings.getIsMoving());
            bundle.putString(Strings.TSGeofence.decode(""), locationToJson(location, currentActivity).toString());
            launchActivity(FORCE_RELOAD_MOTION_CHANGE, bundle);
        }
    }

    /**
     * Removes characters matching a configured pattern, splits on a separator and maps names to
     * DetectedActivity constants without regard to case. Unknown names are logged and skipped, so
     * an empty result means no activity counts as moving.
     */
    private ArrayList parseActivityTypes(String csvActivities) {
        String stripped = csvActivities.replaceAll(Strings.TSGeofence.decode(""), "");
        List<String> activities = Arrays.asList(stripped.split(Strings.TSGeofence.decode("")));
        ArrayList types = new ArrayList();

        for (String activity : activities) {
            if (activity.equalsIgnoreCase(Strings.TSGeofence.decode(""))) {
                types.add(Integer.valueOf(DetectedActivity.IN_VEHICLE));
            } else if (activity.equalsIgnoreCase(Strings.TSGeofence.decode(""))) {
                types.add(Integer.valueOf(DetectedActivity.ON_BICYCLE));
            } else if (activity.equalsIgnoreCase(Strings.TSGeofence.decode(""))) {
                types.add(Integer.valueOf(DetectedActivity.ON_FOOT));
            } else if (activity.equalsIgnoreCase(Strings.TSGeofence.decode(""))) {
                types.add(Integer.valueOf(DetectedActivity.RUNNING));
            } else if (activity.equalsIgnoreCase(Strings.TSGeofence.decode(""))) {
                types.add(Integer.valueOf(DetectedActivity.WALKING));
            } else {
                Log.w(Strings.TSGeofence.decode(""), Strings.TSGeofence.decode("") + activity);
            }
        }
        return types;
    }

    /**
     * Types not listed here map to the default name.
     */
    public static String getActivityName(int detectedActivityType) {
        switch (detectedActivityType) {
            case DetectedActivity.IN_VEHICLE:
                return Strings.Decoder.decode("");
            case DetectedActivity.ON_BICYCLE:
                return Strings.Decoder.decode("");
            case DetectedActivity.ON_FOOT:
                return Strings.Decoder.decode("");
            case DetectedActivity.STILL:
                return Strings.Decoder.decode("");
            case DetectedActivity.UNKNOWN:
                return Strings.Decoder.decode("");
            case DetectedActivity.TILTING:
                return Strings.Decoder.decode("");
            case DetectedActivity.WALKING:
                return Strings.Decoder.decode("");
            case DetectedActivity.RUNNING:
                return Strings.Decoder.decode("");
            default:
                return Strings.Decoder.decode("");
        }
    }

    private void handleRemoveGeofence(String identifier) {
        TSGeofence.removeGeofence(identifier);
    }

    private void handleRemoveGeofences() {
        TSGeofence.removeAll();
    }

    /**
     * False when there is no active network or it is not connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Strings.TSGeofence.decode(""));
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null) && activeNetwork.isConnected();
    }

    /**
     * A persist-days setting of 0 turns storage off. Otherwise the JSON, including the current
     * activity, is stored within the record limit. An upload follows only when a URL is set,
     * auto-sync is on and the network is up. A failed store only logs a warning.
     */
    private boolean persistLocation(Location location) {
        if (getMaxDaysToPersist() == 0){
            return false;
        }
        if (locationStore.persist(locationToJson(location, this.currentActivity), Settings.getMaxRecordsToPersist().intValue())) {
            String url = getSyncUrl();

            if ((url != null) && Settings.getAutoSync() && isNetworkConnected()) {
                uploadPendingLocations();
            }
            return true;
        } else {
            Log.w(Strings.Decoder.decode(""), Strings.Decoder.decode("") + location);
            return false;
        }
    }

    /**
     * Syncs persisted locations to server
     */
    private List uploadPendingLocations() {
        // Returns null while uploads are still outstanding; callers read that as busy. Otherwise
        // it returns the locked records, possibly empty. Batch mode groups them into chunks of the
        // configured size, or one chunk by default: 7 records with size 3 make requests of 3, 3
        // and 1 and a count of 3. Without batching there is one request per record, and the count
        // equals the record total.
        if (pendingUploadCount > 0) {
            return null;
        }
        TSLog.sync(Strings.Decoder.decode("") + pendingUploadCount + Strings.Decoder.decode(""));
        pendingUploadCount = 0;
        List locations = locationStore.allWithLocking();
        if (!locations.isEmpty()) {
            if (Settings.values.getBoolean(Strings.Decoder.decode(""), false)) {
                int numLocations = locations.size();
                int MAX_BATCH_SIZE = numLocations;
                if (Settings.values.containsKey(Strings.Decoder.decode(""))) {
                    MAX_BATCH_SIZE = Settings.values.getInt(Strings.Decoder.decode(""));
                }
                ArrayList batch = new ArrayList();
                for (int n = 0; n < numLocations; n++) {
                    batch.add(locations.get(n));
                    // Build a batch-request if batch size reached or we've reached end.
                    if ((batch.size() == MAX_BATCH_SIZE) || (n + 1) == numLocations) {
                        // The batch is copied before being cleared, so each request and its
                        // listeners keep their own record list.
                        pendingUploadCount++;
                        HttpRequest request = createBatchUploadRequest(new ArrayList(batch));
                        requestQueue.add(request);
                        batch.clear();
                    }
                }
            } else {
                pendingUploadCount = locations.size();
                // Create an upload-request for each location.
                for (Iterator it = locations.iterator(); it.hasNext();) {
                    LocationRecord record = (LocationRecord) it.next();
                    HttpRequest request = createUploadRequest(record);
                    requestQueue.add(request);
                }
            }
        } else {
            pendingUploadCount = 0;
        }
        return locations;
    }

    /**
     * The records in a batch were locked by allWithLocking. On success they are deleted; on
     * failure they are unlocked so a later upload can pick them up again.
     */
    void handleBatchUploadResult(Boolean success, List records) {
        if (success) {
            this.locationStore.destroyAll(records);
        } else {
            this.locationStore.unlockAll(records);
        }
        this.onUploadFinished(success);
    }

    /**
     * Does the same as the batch handler for a single record: delete on success, unlock on
     * failure.
     */
    void handleUploadResult(Boolean success, LocationRecord location) {
        if (success.booleanValue()) {
            locationStore.destroy(location);
        } else {
            locationStore.unlock(location);
        }
        this.onUploadFinished(success);
    }

    /**
     * When the last outstanding request finishes, any parked sync reply is posted with that
     * request's success flag. On success the reply also includes every record from pendingRecords.
     * The service then stops if tracking was never started.
     */
    private void onUploadFinished(Boolean success) {
        this.pendingUploadCount--;
        if (this.pendingUploadCount <= 0) {
            if (pendingResponse != null) {
                pendingResponse.putBoolean(Strings.Decoder.decode(""), success.booleanValue());

                if (success) {
                    JSONArray jsonResponse = new JSONArray();
                    for (Iterator it = this.pendingRecords.iterator(); it.hasNext();) {
                        LocationRecord record = (LocationRecord) it.next();
                        jsonResponse.put(record.json);
                    }
                    pendingResponse.putString(Strings.Decoder.decode(""), jsonResponse.toString());
                }
                EventBus.getDefault().post(pendingResponse);
                pendingResponse = null;
            }

            if (!this.isStarted) {
                this.stopSelf();
            }
        } else if (success.booleanValue()) {
            uploadPendingLocations();
        }
    }

    /**
     * With no network response the status stays 0. The full body goes into the event before it is
     * cut to 500 characters, so only the logged copy is truncated.
     */
    void handleHttpError(VolleyError error) {
        int statusCode = 0;
        String message = error.getMessage();
        String responseString = null;
        Bundle event = new Bundle();
        event.putString(Strings.Decoder.decode(""), Strings.Decoder.decode(""));
        event.putBoolean(Strings.Decoder.decode(""), true);
        event.putString(Strings.Decoder.decode(""), "");

        if (error.networkResponse != null) {
            statusCode = error.networkResponse.statusCode;
            responseString = new String(error.networkResponse.data);
            event.putString(Strings.Decoder.decode(""), responseString);
            final int maxLength = 500;
            if (responseString.length() > maxLength) {
                responseString = responseString.substring(0, maxLength);
            }
        }
        event.putInt(Strings.Decoder.decode(""), statusCode);
        EventBus.getDefault().post(event);
        Log.i(Strings.Decoder.decode(""), Strings.Decoder.decode(""));
        Log.i(Strings.Decoder.decode(""), Strings.Decoder.decode("") + statusCode);
        if (message != null) {
            Log.i(Strings.Decoder.decode(""), Strings.Decoder.decode("") + message);
        } else {
            Log.i(Strings.Decoder.decode(""), Strings.Decoder.decode("") + error.toString());
        }
        if (responseString != null) {
            Log.i(Strings.Decoder.decode(""), Strings.Decoder.decode("") + responseString);
        }
        Log.i(Strings.Decoder.decode(""), Strings.Decoder.decode(""));
    }

    /**
     * Adds the record's JSON to a fresh params object. The listeners carry the record so
     * handleUploadResult can delete or unlock it. A JSONException leaves the result null.
     */
    private HttpRequest createUploadRequest(LocationRecord record) {
        TSLog.info(Strings.TSGeofence.decode("") + record.id);
        HttpRequest request = null;
        try {
            JSONObject params = getRequestParams();
            params.put(Strings.TSGeofence.decode(""), record.json);

            request = new HttpRequest(getHttpMethod(), getSyncUrl(), params, getHeaders(),
                new UploadResponseListener(this, record),
                new UploadErrorListener(this, record));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Collects every record's JSON into one array under a single params key. The listeners keep
     * the list for handleBatchUploadResult. A JSONException leaves the result null.
     */
    private HttpRequest createBatchUploadRequest(List records) {
        TSLog.notice(Strings.Decoder.decode(""));
        JSONArray jsonLocations = new JSONArray();
        Iterator it = records.iterator();
        while (it.hasNext()) {
            LocationRecord record = (LocationRecord) it.next();
            jsonLocations.put(record.json);
        }
        HttpRequest request = null;
        try {
            JSONObject params = getRequestParams();
            params.put(Strings.Decoder.decode(""), jsonLocations);
            request = new HttpRequest(getHttpMethod(), getSyncUrl(), params, getHeaders(),
                new BatchResponseListener(this, records),
                new BatchErrorListener(this, records));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * True when any running task's base activity belongs to this package. A SecurityException is
     * logged and rethrown, so it reaches the caller.
     */
    private Boolean isAppInForeground() {
        final ActivityManager am = (ActivityManager) this.getSystemService(Strings.Decoder.decode(""));
        try {
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList =  am.getRunningTasks(Integer.MAX_VALUE);
            for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfoList) {
                if (this.getPackageName().equalsIgnoreCase(runningTaskInfo.baseActivity.getPackageName())) {
                    return true;
                }
            }
            return false;
        } catch (SecurityException e) {
            TSLog.error(Strings.Decoder.decode(""));
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * When the start intent carries one particular action value and reload-on-boot is off, nothing
     * is launched. Otherwise isRelaunching is set, which suppresses further relaunches from
     * handleLocation and geofences, and the launch activity starts with the event extras and the
     * reason code. The flags mark the launch as coming from the background, without animation or
     * user action.
     */
    private void launchActivity(int why, Bundle event) {
        if (this.intent != null && this.intent.hasExtra(Strings.TSGeofence.decode(""))) {
            if (this.intent.getStringExtra(Strings.TSGeofence.decode("")).equalsIgnoreCase(Strings.TSGeofence.decode(""))) {
                if (!Settings.getForceReloadOnBoot()) {
                    return;
                }
            }
        }
        isRelaunching = Boolean.valueOf(true);
        TSLog.info(Strings.TSGeofence.decode(""));

        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
        event.putBoolean(Strings.TSGeofence.decode(""), true);
        event.putInt(Strings.TSGeofence.decode(""), why);
        launchIntent.putExtras(event);
        launchIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(launchIntent);
    }

    /**
     * The interval comes from settings with a 10000 ms default. It uses the PendingIntent created
     * in onConnected, so it must run after a connection.
     */
    private void requestActivityUpdates() {
        if ((googleApiClient == null) || !googleApiClient.isConnected()) {
            TSLog.error(Strings.TSGeofence.decode(""));
            return;
        }
        long interval = Settings.values.getLong(Strings.TSGeofence.decode(""), 10000);
        TSLog.info(Strings.TSGeofence.decode("") + interval);
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(googleApiClient, interval, activityRecognitionIntent);
    }

    /**
     * Unregisters with the same PendingIntent used to register, and only while the client is
     * connected.
     */
    private void removeActivityUpdates() {
        if ((googleApiClient == null) || !googleApiClient.isConnected()) {
            return;
        }
        ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(googleApiClient, activityRecognitionIntent);
    }

    /**
     * Timeout path for a single-location request. When a stationary transition is waiting, it
     * falls back to the last known fix. When the state is moving but continuous updates are not
     * running, it resets isMoving and re-applies moving so a new request goes out. A TIMEOUT event
     * is posted in every case, and the service stops if tracking was never started.
     */
    final void handleLocationTimeout() {
        TSLog.info(Strings.Decoder.decode(""));

        if (isStarted && !hasSentStartEvent) {
            sendStartupEvent();
        }

        if (needsLastLocation) {
            requestLastKnownLocation();
        } else {
            if (isStarted && (isMoving != null) && isMoving.booleanValue()) {
                if (!isRequestingLocation) {
                    // Reset isMoving so the motion change is applied again.
                    isMoving = null;
                    onMotionStateChange(Boolean.valueOf(true));
                }
            }
        }
        // Inform that the location request timed out.
        Bundle event = new Bundle();
        event.putString(Strings.Decoder.decode(""), Strings.Decoder.decode(""));
        event.putBoolean(Strings.Decoder.decode(""), true);
        event.putBoolean(Strings.Decoder.decode(""), false);
        event.putInt(Strings.Decoder.decode(""), LOCATION_ERROR_TIMEOUT);
        event.putString(Strings.Decoder.decode(""), Strings.Decoder.decode(""));
        EventBus.getDefault().post(event);
        if (!isStarted) {
            this.stopSelf();
        }
    }

    /**
     * Clears the fallback flag first, then tags the last known fix's extras and feeds it to the
     * LocationResult handler as a one-element result. A null last location only logs a warning.
     */
    private void requestLastKnownLocation() {
        needsLastLocation = Boolean.valueOf(false);
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (lastLocation != null) {
            TSLog.info(Strings.Decoder.decode(""));
            Bundle extras = lastLocation.getExtras();
            if (extras == null) {
                extras = new Bundle();
            }
            extras.putString(Strings.Decoder.decode(""), Strings.Decoder.decode(""));
            lastLocation.setExtras(extras);
            List<Location> locations = new ArrayList<>();
            locations.add(lastLocation);
            LocationResult result = LocationResult.create(locations);
            this.onEventBackgroundThread(result);
        } else {
            TSLog.warning(Strings.Decoder.decode(""));
        }
    }

    /**
     * Returns without posting a timeout when location is off or the client is not connected. The
     * options JSON, with a default marker and the current moving state, becomes the intent action,
     * so it travels with the PendingIntent. One high-accuracy update is requested. For example, a
     * timeout of 30 sets both the expiration and the timeout runnable delay to 30000 ms.
     */
    private void requestSingleLocation(int timeout, JSONObject options) {
        if (!isLocationEnabled() || (googleApiClient == null) || !googleApiClient.isConnected()) {
            return;
        }
        TSLog.status(Strings.Decoder.decode("") + timeout + Strings.Decoder.decode(""));
        try {
            if (!options.has(Strings.Decoder.decode(""))) {
                options.put(Strings.Decoder.decode(""), "");
            }
            options.put(Strings.Decoder.decode(""), isMoving);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setNumUpdates(1)
                .setExpirationDuration(timeout * 1000)
                .setInterval(0)
                .setFastestInterval(0)
                .setSmallestDisplacement(0);
        Intent intent = new Intent(this, LocationService.class);
        intent.setAction(options.toString());
        PendingIntent pendingIntent = PendingIntent.getService(this, requestCounter++, intent, PendingIntent.FLAG_ONE_SHOT);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, pendingIntent);
        handler.postDelayed(locationTimeoutRunnable, timeout * 1000);
    }

    /**
     * Does nothing unless tracking is started, not already requesting and settings are valid, with
     * a connected client. Disabled location reports DENIED only when the app is in the foreground,
     * and registration continues anyway. Any previous registration is removed before a new request
     * is built from settings under a fixed request code.
     */
    private void startLocationUpdates() {
        if (!isStarted || isRequestingLocation || !Settings.isValid()) {
            return;
        }
        if ((this.googleApiClient == null) || !googleApiClient.isConnected()) {
            return;
        }
        if (!this.isLocationEnabled()) {
            if (this.isAppInForeground()) {
                this.sendErrorCodeEvent(LOCATION_ERROR_DENIED);
            }
        }
        TSLog.status(Strings.Decoder.decode(""));
        if (locationUpdateIntent != null) {
            // nuke any previous lingering request
            stopLocationUpdates();
        }
        JSONObject options = new JSONObject();
        try {
            options.put(Strings.Decoder.decode(""), Strings.Decoder.decode(""));
            options.put(Strings.Decoder.decode(""), isMoving);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, LocationService.class);
        intent.setAction(options.toString());
        locationUpdateIntent = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(Settings.getDesiredAccuracy());
        locationRequest.setInterval(Settings.getLocationUpdateInterval());
        locationRequest.setFastestInterval(Settings.getFastestLocationUpdateInterval());
        locationRequest.setSmallestDisplacement(Settings.getDistanceFilter());
        locationRequest.setMaxWaitTime(Settings.getDeferTime());

        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationUpdateIntent);
        isRequestingLocation = Boolean.valueOf(true);
    }

    /**
     * Re-registers location updates with the current location request.
     */
    private void restartLocationUpdates() {
        // Removing and then re-requesting with the same intent makes changes to locationRequest
        // take effect. With no running updates it only warns.
        if ((locationRequest == null) || (locationUpdateIntent == null)) {
            TSLog.warning(Strings.Decoder.decode(""));
            return;
        }
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationUpdateIntent);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationUpdateIntent);
    }

    /**
     * Clears the request and intent so loadSettings and elasticity stop touching a request that is
     * no longer live. isRequestingLocation resets only when updates are actually removed.
     */
    private void stopLocationUpdates() {
        TSLog.status(Strings.TSGeofence.decode(""));
        // This method is also called from releaseResources, so check the client state again.
        if ((googleApiClient == null) || !googleApiClient.isConnected()) {
            Log.i(Strings.TSGeofence.decode(""), Strings.TSGeofence.decode(""));
            return;
        }
        if (locationUpdateIntent == null) {
            return;
        }
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationUpdateIntent);
        isRequestingLocation = Boolean.valueOf(false);
        locationUpdateIntent = null;
        locationRequest = null;
    }

    /**
     * Created on first use at maximum notification volume, and released in releaseResources.
     */
    private ToneGenerator getToneGenerator() {
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        }
        return toneGenerator;
    }

    /**
     * Unknown names leave tone id 0. Tones last 1000 ms and play only when sound is enabled,
     * though the generator is still created on demand.
     */
    private void playSoundForEvent(String name) {
        int soundId = 0;
        int duration = 1000;

        if (name.equals(Strings.Decoder.decode(""))) {
            soundId = ToneGenerator.TONE_PROP_BEEP;
        } else if (name.equals(Strings.Decoder.decode(""))) {
            soundId = ToneGenerator.TONE_CDMA_CONFIRM;
        } else if (name.equals(Strings.Decoder.decode(""))) {
            soundId = ToneGenerator.TONE_CDMA_ABBR_ALERT;
        } else if (name.equals(Strings.Decoder.decode(""))) {
            soundId = ToneGenerator.TONE_CDMA_ALERT_NETWORK_LITE;
        } else if (name.equals(Strings.Decoder.decode(""))) {
            soundId = ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD;
        } else if (name.equals(Strings.Decoder.decode(""))) {
            soundId = ToneGenerator.TONE_SUP_RINGTONE;
        } else if (name.equals(Strings.Decoder.decode(""))) {
            soundId = ToneGenerator.TONE_SUP_INTERCEPT_ABBREV;
        } else if (name.equals(Strings.Decoder.decode(""))) {
            soundId = ToneGenerator.TONE_PROP_ACK;
        } else if (name.equals(Strings.Decoder.decode(""))) {
            soundId = ToneGenerator.TONE_SUP_PIP;
        } else if (name.equals(Strings.Decoder.decode(""))) {
            soundId = ToneGenerator.TONE_CDMA_DIAL_TONE_LITE;
        }
        if (soundEnabled) {
            this.getToneGenerator().startTone(soundId, duration);
        }
    }

    public void onConnectionSuspended(int i) {
    }

    /**
     * Clears any queued cleanup callbacks, then releases everything else before the platform's own
     * onDestroy.
     */
    @Override
    public void onDestroy() {
        TSLog.header(Strings.TSGeofence.decode(""));

        if (cleanupHandler != null) {
            cleanupHandler.removeCallbacksAndMessages(null);
        }
        releaseResources();
        super.onDestroy();
    }

    /**
     * Order matters here. Unregistering first stops new bus events, and then the store, timers and
     * tone generator are released. Activity updates, location updates and geofences are removed
     * while the client is still connected, and only then is it disconnected.
     */
    private void releaseResources() {
        instance = null;

        EventBus eventBus = EventBus.getDefault();
        synchronized (eventBus) {
            eventBus.unregister(this);
        }
        if (locationStore != null) {
            locationStore.close();
        }
        cancelStopTimeout();
        if (handler != null) {
            handler.removeCallbacks(locationTimeoutRunnable);
        }
        if (toneGenerator != null) {
            toneGenerator.release();
        }

        if ((googleApiClient != null) && googleApiClient.isConnected()) {
            removeActivityUpdates();
            stopLocationUpdates();
            TSGeofence.stop();
            googleApiClient.disconnect();
        }
    }

    /**
     * Builds the JSON representation of a location with its coordinates, activity and extras.
     */
    public static JSONObject locationToJson(Location location, DetectedActivity detectedActivity) {
        // Formats the fix time in the configured zone and pattern, and assigns a new random UUID
        // on every call, so converting the same fix twice gives two ids. Extras add the odometer,
        // request params, an activity history and geofence details; geofence extras also set the
        // event name. Configured params are merged first and the fix's own params after, so for
        // example {a:1,b:2} then {b:3} gives {a:1,b:3}. The method returns null on a
        // JSONException.
        TimeZone tz = TimeZone.getTimeZone(Strings.TSGeofence.decode(""));
        SimpleDateFormat dateformatter = new SimpleDateFormat(Strings.TSGeofence.decode(""), Locale.ENGLISH);
        dateformatter.setTimeZone(tz);
        Bundle extras = location.getExtras();
        boolean isMoving = false;

        try {
            String event = null;
            JSONObject json = new JSONObject();
            JSONObject jsonCoords = new JSONObject();
            JSONObject jsonActivity = new JSONObject();

            json.put(Strings.TSGeofence.decode(""), null);

            jsonCoords.put(Strings.TSGeofence.decode(""), location.getLatitude());
            jsonCoords.put(Strings.TSGeofence.decode(""), location.getLongitude());
            jsonCoords.put(Strings.TSGeofence.decode(""), location.getAccuracy());
            jsonCoords.put(Strings.TSGeofence.decode(""), location.getSpeed());
            jsonCoords.put(Strings.TSGeofence.decode(""), location.getBearing());
            jsonCoords.put(Strings.TSGeofence.decode(""), location.getAltitude());

            if (detectedActivity != null) {
                jsonActivity.put(Strings.TSGeofence.decode(""), getActivityName(detectedActivity.getType()));
                jsonActivity.put(Strings.TSGeofence.decode(""), detectedActivity.getConfidence());
                json.put(Strings.TSGeofence.decode(""), jsonActivity);
            }

            JSONObject params = null;

            if (extras != null) {
                String action = extras.getString(Strings.TSGeofence.decode(""));
                isMoving = extras.getBoolean(Strings.TSGeofence.decode(""));

                if (action.equalsIgnoreCase(Strings.TSGeofence.decode(""))) {
                    event = Strings.TSGeofence.decode("");
                }

                // Add odometer if present
                if (extras.containsKey(Strings.TSGeofence.decode(""))) {
                    json.put(Strings.TSGeofence.decode(""), extras.getFloat(Strings.TSGeofence.decode("")));
                }
                if (extras.containsKey(Strings.TSGeofence.decode(""))) {
                    JSONObject paramsDelegate = new JSONObject(extras.getString(Strings.TSGeofence.decode("")));
                    if (paramsDelegate.has(Strings.TSGeofence.decode(""))) {
                        params = paramsDelegate.getJSONObject(Strings.TSGeofence.decode(""));
                    }
                }
                if (extras.containsKey(Strings.TSGeofence.decode(""))) {
                    JSONObject jsonActivityHistory = new JSONObject();
                    jsonActivityHistory.put(Strings.TSGeofence.decode(""), extras.getBoolean(Strings.TSGeofence.decode("")));
                    jsonActivityHistory.put(Strings.TSGeofence.decode(""), extras.getFloat(Strings.TSGeofence.decode("")));
                    json.put(Strings.TSGeofence.decode(""), jsonActivityHistory);
                }
                if (extras.containsKey(Strings.TSGeofence.decode(""))) {
                    JSONObject jsonGeofence = new JSONObject();
                    jsonGeofence.put(Strings.TSGeofence.decode(""), extras.getString(Strings.TSGeofence.decode("")));
                    jsonGeofence.put(Strings.TSGeofence.decode(""), extras.getString(Strings.TSGeofence.decode("")));
                    json.put(Strings.TSGeofence.decode(""), jsonGeofence);
                    event = Strings.TSGeofence.decode("");
                }
            }

            JSONObject mergedParams = new JSONObject();
            List<JSONObject> objects = new ArrayList<>();
            if (Settings.values.containsKey(Strings.TSGeofence.decode(""))) {
                objects.add(new JSONObject(Settings.values.getString(Strings.TSGeofence.decode(""))));
            }
            if (params != null) {
                objects.add(params);
            }

            if (!objects.isEmpty()) {
                for (JSONObject object : objects) {
                    Iterator keys = object.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        mergedParams.put(key, object.get(key));
                    }
                }
                json.put(Strings.TSGeofence.decode(""), mergedParams);
            }

            json.put(Strings.TSGeofence.decode(""), event);
            json.put(Strings.TSGeofence.decode(""), isMoving);
            json.put(Strings.TSGeofence.decode(""), UUID.randomUUID());
            json.put(Strings.TSGeofence.decode(""), jsonCoords);
            json.put(Strings.TSGeofence.decode(""), dateformatter.format(Long.valueOf(location.getTime())));

            return json;
        } catch (JSONException e) {
            Log.e(Strings.TSGeofence.decode(""), Strings.TSGeofence.decode(""));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts a GeofencingEvent to JSON, using its first triggering geofence.
     */
    public static JSONObject geofencingEventToJson(GeofencingEvent event, DetectedActivity detectedActivity) {
        // Uses only the first triggering geofence. Enter and exit get their own action names;
        // every other transition, dwell included, falls to the default. The triggering location is
        // converted with locationToJson.
        JSONObject json = new JSONObject();
        Location triggeringLocation = event.getTriggeringLocation();
        Geofence triggeringGeofence = event.getTriggeringGeofences().get(0);
        String action = "";

        switch (event.getGeofenceTransition()) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                action = Strings.TSGeofence.decode("");
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                action = Strings.TSGeofence.decode("");
                break;
            default:
                action = Strings.TSGeofence.decode("");
        }

        try {
            json.put(Strings.TSGeofence.decode(""), locationToJson(triggeringLocation, detectedActivity));
            json.put(Strings.TSGeofence.decode(""), triggeringGeofence.getRequestId());
            json.put(Strings.TSGeofence.decode(""), action);
        } catch (JSONException e) {
            TSLog.error(Strings.TSGeofence.decode(""));
            e.printStackTrace();
        }

        return json;
    }

    static {
        // Assigns the constants declared above through Strings.Decoder when the class loads,
        // before any instance or static method uses them.
        ACTION_GET_LOCATIONS = Strings.Decoder.decode("");
        LOCATION_OPTIONS_ODOMETER = Strings.Decoder.decode("");
        ACTION_GET_ODOMETER = Strings.Decoder.decode("");
        ACTION_INSERT_LOCATION = Strings.Decoder.decode("");
        ACTION_HTTP_RESPONSE = Strings.Decoder.decode("");
        LOCATION_OPTIONS_IS_MOVING = Strings.Decoder.decode("");
        ACTION_ON_GEOFENCE = Strings.Decoder.decode("");
        ACTION_PLAY_SOUND = Strings.Decoder.decode("");
        ACTION_REMOVE_GEOFENCE = Strings.Decoder.decode("");
        ACTION_CLEAR_DATABASE = Strings.Decoder.decode("");
        ACTION_STOP = Strings.Decoder.decode("");
        ACTION_CHANGE_PACE = Strings.Decoder.decode("");
        ACTION_ADD_GEOFENCES = Strings.Decoder.decode("");
        GEOFENCE_ACTION_DWELL = Strings.Decoder.decode("");
        ACTION_RESET_ODOMETER = Strings.Decoder.decode("");
        ACTION_BEGIN_BACKGROUND_TASK = Strings.Decoder.decode("");
        ACTION_SET_CONFIG = Strings.Decoder.decode("");
        KEY_PREFS = Strings.Decoder.decode("");
        KEY_ACTION = Strings.Decoder.decode("");
        ACTION_GET_GEOFENCES = Strings.Decoder.decode("");
        ACTION_GOOGLE_PLAY_SERVICES_CONNECT_ERROR = Strings.Decoder.decode("");
        DATE_FORMAT = Strings.Decoder.decode("");
        ACTION_GET_COUNT = Strings.Decoder.decode("");
        ACTION_START = Strings.Decoder.decode("");
        GEOFENCE_ACTION_ENTER = Strings.Decoder.decode("");
        ACTION_ON_MOTION_CHANGE = Strings.Decoder.decode("");
        ACTION_GET_CURRENT_POSITION = Strings.Decoder.decode("");
        ACTION_START_ON_BOOT = Strings.Decoder.decode("");
        ACTION_SYNC = Strings.Decoder.decode("");
        ACTION_LOCATION_ERROR = Strings.Decoder.decode("");
        EVENT_GEOFENCE = Strings.Decoder.decode("");
        EVENT_MOTIONCHANGE = Strings.Decoder.decode("");
        ACTION_ADD_GEOFENCE = Strings.Decoder.decode("");
        GEOFENCE_ACTION_EXIT = Strings.Decoder.decode("");
    }
}
