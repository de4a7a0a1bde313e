/*
 * Stand-in for the Adjust SDK's AdjustConfig (attribution service, not served here): the app
 * token, environment and settings handed to Adjust.onCreate, kept for a test to read through
 * Adjust.getConfig().
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    private final Context context;
    private final String appToken;
    private final String environment;
    private LogLevel logLevel;
    private boolean sendInBackground = false;

    /**
     * Keeps the context as given and leaves the log level null until set; the Adjust SDK keeps the
     * application context and starts at LogLevel.INFO.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setSendInBackground(boolean sendInBackground) {
        this.sendInBackground = sendInBackground;
    }

    public Context getContext() {
        return context;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getEnvironment() {
        return environment;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public boolean isSendInBackground() {
        return sendInBackground;
    }

    @Override
    public String toString() {
        return "{AdjustConfig appToken:" + appToken + " environment:" + environment
                + " logLevel:" + logLevel + " sendInBackground:" + sendInBackground + "}";
    }
}
