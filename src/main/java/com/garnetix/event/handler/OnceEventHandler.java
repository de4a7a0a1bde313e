package com.garnetix.event.handler;

/**
 * A handler the event bus drops after it has handled one event.
 */
public interface OnceEventHandler extends EventHandler {
}
