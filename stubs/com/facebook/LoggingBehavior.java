/*
 * Stand-in for the Facebook SDK's LoggingBehavior (sign-in/social service, not served here):
 * the kinds of extra logging FacebookSdk.addLoggingBehavior can switch on.
 */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
