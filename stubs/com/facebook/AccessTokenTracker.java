/*
 * Stand-in for the Facebook SDK's AccessTokenTracker (sign-in/social service, not served here):
 * a tracker starts tracking when it is created and is told of every change of
 * AccessToken.getCurrentAccessToken() until stopTracking is called.
 */
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> trackers =
            new CopyOnWriteArrayList<AccessTokenTracker>();

    public AccessTokenTracker() {
        trackers.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
            AccessToken currentAccessToken);

    public void stopTracking() {
        trackers.remove(this);
    }

    static void notifyCurrentAccessTokenChanged(AccessToken oldAccessToken,
            AccessToken currentAccessToken) {
        for (AccessTokenTracker tracker : trackers) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
