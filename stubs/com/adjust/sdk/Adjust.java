/*
 * Stand-in for the Adjust SDK's Adjust entry point (attribution service, not served here):
 * nothing is sent anywhere; what the SDK is given is kept in static state a test can read:
 *
 *   Adjust.getConfig()         the AdjustConfig of the last onCreate (null before)
 *   Adjust.getTrackedEvents()  the events tracked after onCreate, in order
 *   Adjust.isResumed()         true between onResume and onPause
 *   Adjust.getResumeCount() / getPauseCount()  how often onResume / onPause were called
 *   Adjust.reset()             forgets all of it
 *
 * An event tracked before onCreate, or without an event token, is dropped (logged), as Adjust
 * cannot send it.
 */
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {

    private static final String TAG = "Adjust";

    private static AdjustConfig config;
    private static final List<AdjustEvent> trackedEvents = new ArrayList<AdjustEvent>();
    private static boolean resumed = false;
    private static int resumeCount = 0;
    private static int pauseCount = 0;

    private Adjust() {
    }

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        if (adjustConfig == null) {
            Log.e(TAG, "onCreate without a config");
            return;
        }
        config = adjustConfig;
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.e(TAG, "trackEvent before onCreate: event dropped " + event);
            return;
        }
        if (event == null || event.getEventToken() == null || event.getEventToken().length() == 0) {
            Log.e(TAG, "trackEvent without an event token: event dropped " + event);
            return;
        }
        trackedEvents.add(event);
    }

    public static synchronized void onResume() {
        resumed = true;
        resumeCount++;
    }

    public static synchronized void onPause() {
        resumed = false;
        pauseCount++;
    }

    public static synchronized AdjustConfig getConfig() {
        return config;
    }

    public static synchronized List<AdjustEvent> getTrackedEvents() {
        return new ArrayList<AdjustEvent>(trackedEvents);
    }

    public static synchronized boolean isResumed() {
        return resumed;
    }

    public static synchronized int getResumeCount() {
        return resumeCount;
    }

    public static synchronized int getPauseCount() {
        return pauseCount;
    }

    public static synchronized void reset() {
        config = null;
        trackedEvents.clear();
        resumed = false;
        resumeCount = 0;
        pauseCount = 0;
    }
}
