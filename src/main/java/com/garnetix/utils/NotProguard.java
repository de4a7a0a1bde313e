package com.garnetix.utils;

/**
 * Marks the SDK types that keep their names, because callers find them by name.
 */
public interface NotProguard {
}
