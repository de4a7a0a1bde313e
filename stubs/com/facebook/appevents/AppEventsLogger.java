/*
 * Stand-in for the Facebook SDK's AppEventsLogger (sign-in/social service, not served here):
 * nothing is sent anywhere; every app event is recorded in a static list a test can read:
 *
 *   AppEventsLogger.getLoggedEvents()    the events in the order they were logged
 *   AppEventsLogger.clearLoggedEvents()  empties the list
 *
 * activateApp records an event named EVENT_NAME_ACTIVATED_APP ("activated_app") without
 * parameters; logEvent records the given name and a copy of the given parameters. Each event
 * also keeps the application id FacebookSdk had when it was logged.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    public static final String EVENT_NAME_ACTIVATED_APP = "activated_app";

    /** One recorded app event. */
    public static final class LoggedEvent {
        private final String name;
        private final Bundle parameters;
        private final String applicationId;

        LoggedEvent(String name, Bundle parameters, String applicationId) {
            this.name = name;
            this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
            this.applicationId = applicationId;
        }

        public String getName() {
            return name;
        }

        public Bundle getParameters() {
            return new Bundle(parameters);
        }

        public String getApplicationId() {
            return applicationId;
        }

        @Override
        public String toString() {
            return "{LoggedEvent name:" + name + " parameters:" + parameters + "}";
        }
    }

    private static final List<LoggedEvent> loggedEvents = new ArrayList<LoggedEvent>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        record(EVENT_NAME_ACTIVATED_APP, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, parameters);
    }

    public static List<LoggedEvent> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<LoggedEvent>(loggedEvents);
        }
    }

    public static void clearLoggedEvents() {
        synchronized (loggedEvents) {
            loggedEvents.clear();
        }
    }

    private static void record(String eventName, Bundle parameters) {
        if (eventName == null || eventName.length() == 0) {
            throw new IllegalArgumentException("an app event needs a name");
        }
        LoggedEvent event = new LoggedEvent(eventName, parameters, FacebookSdk.getApplicationId());
        synchronized (loggedEvents) {
            loggedEvents.add(event);
        }
    }
}
