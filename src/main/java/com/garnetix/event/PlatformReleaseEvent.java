package com.garnetix.event;

/**
 * Posted when the platform is released, before its managers are.
 */
public final class PlatformReleaseEvent implements Event {
}
