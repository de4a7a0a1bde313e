/*
 * Single callback each tracker implements; TrackManagerImpl builds implementations by reflection,
 * so each needs a constructor taking one Map.
 */
package com.garnetix.engine.track;

import com.garnetix.manager.TrackManager;
import com.garnetix.utils.NotProguard;

public interface Tracker extends NotProguard {
    void trackEvent(TrackManager.Params params);
}
