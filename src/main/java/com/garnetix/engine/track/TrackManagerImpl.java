/*
 * Creates one Tracker per configured entry when init runs, then forwards each tracked event to all
 * of them in config order. Until init has run the list is empty and trackEvent does nothing;
 * release does nothing either.
 */
package com.garnetix.engine.track;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.manager.TrackManager;
import com.garnetix.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrackManagerImpl implements TrackManager {


    /**
     * Filled only by initTracker, in the order of the run config's tracker list.
     */
    private List<Tracker> trackerList;

    public TrackManagerImpl() {
        trackerList = new ArrayList<Tracker>();
    }

    @Override
    public void init(GarnetixRunConfig garnetixRunConfig) {
        for (TrackerConfig trackerConfig : garnetixRunConfig.getTrackerList()) {
            initTracker(trackerConfig);
        }
    }


    @Override
    public void release() {
    }

    /**
     * Loads com.garnetix.engine.track.<name>Tracker; for example, name "Adjust" gives AdjustTracker.
     * That class needs a constructor taking one Map. Any failure is rethrown, which stops init
     * before later configs.
     */
    public void initTracker(TrackerConfig trackerConfig) {
        try {
            @SuppressWarnings("rawtypes")
            Class clazz = Class.forName("com.garnetix.engine.track." + trackerConfig.name + "Tracker");
            Tracker tracker = (Tracker) clazz.getDeclaredConstructor(Map.class).newInstance(trackerConfig.params);
            trackerList.add(tracker);
        } catch (Exception e) {
            Logger.logException(e);
            // Only the tracker name goes into the new exception; the cause is logged, not chained.
            throw new RuntimeException("Cannot init this Tracker : " + trackerConfig.name);
        }
    }


    @Override
    public void trackEvent(TrackManager.Params params) {
        // An exception from one tracker ends the loop, so trackers later in the list miss that
        // event.
        for (Tracker tracker : trackerList) {
            tracker.trackEvent(params);
        }
    }

}
