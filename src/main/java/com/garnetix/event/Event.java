package com.garnetix.event;

/**
 * Marks the objects posted on the event bus (EventManager).
 */
public interface Event {
}
