/*
 * Receives activity-recognition intents on the IntentService worker thread and reposts the whole
 * recognition result on the default EventBus when its most probable activity is a movement or
 * stillness type. Intents with no recognition payload are ignored. Results whose top activity is
 * unknown or tilting are dropped. A private helper maps each activity type code to a label through
 * StringLookup.
 */
package com.dorbefen.locationmanager;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import de.greenrobot.event.EventBus;

public class ActivityRecognitionService extends IntentService {
    private static final String TAG = StringDecryptor.decrypt("");

    public ActivityRecognitionService() {
        super(StringDecryptor.decrypt(""));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without a recognition payload skips the whole body, so nothing is posted for
        // it.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

            DetectedActivity activity = result.getMostProbableActivity();
            // Only the top-ranked activity decides whether to post. The full result, with every
            // candidate activity, is what subscribers receive.
            switch(activity.getType()) {
                case DetectedActivity.ON_BICYCLE:
                case DetectedActivity.ON_FOOT:
                case DetectedActivity.IN_VEHICLE:
                case DetectedActivity.RUNNING:
                case DetectedActivity.WALKING:
                case DetectedActivity.STILL:

                    EventBus.getDefault().post(result);
                    break;

                // Unknown and tilting readings return before posting, so subscribers never get
                // them. Types not listed reach the default branch, which also posts nothing.
                case DetectedActivity.UNKNOWN:
                    return;
                case DetectedActivity.TILTING:
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Each listed DetectedActivity type has its own lookup, and any other code falls through to
     * the default lookup.
     */
    private String getActivityName(int activityType) {
        switch(activityType) {
            case DetectedActivity.IN_VEHICLE:
                return StringLookup.lookup("");
            case DetectedActivity.ON_BICYCLE:
                return StringLookup.lookup("");
            case DetectedActivity.ON_FOOT:
                return StringLookup.lookup("");
            case DetectedActivity.STILL:
                return StringLookup.lookup("");
            case DetectedActivity.UNKNOWN:
                return StringLookup.lookup("");
            case DetectedActivity.TILTING:
                return StringLookup.lookup("");
            case DetectedActivity.WALKING:
                return StringLookup.lookup("");
            case DetectedActivity.RUNNING:
                return StringLookup.lookup("");
            default :
                return StringLookup.lookup("");
        }
    }
}
