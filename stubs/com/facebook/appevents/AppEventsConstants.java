/*
 * Stand-in for the Facebook SDK's AppEventsConstants (sign-in/social service, not served here):
 * names of the app events and event parameters the callers log through AppEventsLogger.
 */
package com.facebook.appevents;

public final class AppEventsConstants {

    public static final String EVENT_NAME_ACHIEVED_LEVEL = "achieved_level";
    public static final String EVENT_NAME_COMPLETED_TUTORIAL = "completed_tutorial";
    public static final String EVENT_PARAM_LEVEL = "level";
    public static final String EVENT_PARAM_SUCCESS = "success";

    private AppEventsConstants() {
    }
}
