/*
 * Pairs a tracker name with the settings map that TrackManagerImpl hands to that tracker's
 * constructor.
 */
package com.garnetix.engine.track;

import java.util.Map;

public final class TrackerConfig {
    public String name;
    Map<String, String> params;

    public TrackerConfig(String name, Map<String, String> params) {
        this.name = name;
        this.params = params;
    }

}
