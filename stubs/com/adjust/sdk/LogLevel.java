/*
 * Stand-in for the Adjust SDK's LogLevel (attribution service, not served here): how much the
 * SDK would log; AdjustConfig keeps it.
 */
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
