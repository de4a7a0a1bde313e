package com.garnetix.event.handler;

/**
 * Marks an object registered on the event bus; its @Handle methods receive the events.
 */
public interface EventHandler {
}
