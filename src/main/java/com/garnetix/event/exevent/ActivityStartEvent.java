package com.garnetix.event.exevent;

import com.garnetix.event.Event;

/**
 * Posted when the game's activity starts.
 */
public final class ActivityStartEvent implements Event {
}
