package com.garnetix.event.exevent;

import com.garnetix.event.Event;

/**
 * Posted when the game's activity stops.
 */
public final class ActivityStopEvent implements Event {
}
