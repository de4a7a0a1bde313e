/*
 * Stand-in for the Facebook SDK's FacebookSdk (sign-in/social service, not served here): keeps
 * the application id, the application context, the debug flag and the logging behaviours the
 * callers set. Login and the dialogs refuse to start before sdkInitialize has been called.
 */
package com.facebook;

import android.content.Context;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {

    private static volatile String applicationId;
    private static volatile Context applicationContext;
    private static volatile boolean initialized = false;
    private static volatile boolean debugEnabled = false;
    private static final Set<LoggingBehavior> loggingBehaviors =
            Collections.synchronizedSet(EnumSet.noneOf(LoggingBehavior.class));

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("sdkInitialize needs a context");
        }
        Context appContext = context.getApplicationContext();
        applicationContext = appContext != null ? appContext : context;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return loggingBehaviors.contains(behavior);
    }

    /**
     * Throws a FacebookException when sdkInitialize has not been called yet.
     */
    public static void checkInitialized() {
        if (!initialized) {
            throw new FacebookException("FacebookSdk.sdkInitialize has not been called");
        }
    }
}
