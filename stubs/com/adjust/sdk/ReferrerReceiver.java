/*
 * Stand-in for the Adjust SDK's install referrer receiver (attribution service, not served
 * here): GarnetixReferrerReceiver loads it by the name com.adjust.sdk.ReferrerReceiver and calls
 * its onReceive. It records the "referrer" extra of each INSTALL_REFERRER broadcast it gets:
 *
 *   ReferrerReceiver.getReceivedReferrers()  the referrers received, in order
 *   ReferrerReceiver.clearReceivedReferrers() forgets them
 */
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ReferrerReceiver extends BroadcastReceiver {

    private static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    private static final List<String> receivedReferrers = new ArrayList<String>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_INSTALL_REFERRER.equals(intent.getAction())) {
            return;
        }
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            return;
        }
        synchronized (receivedReferrers) {
            receivedReferrers.add(referrer);
        }
    }

    public static List<String> getReceivedReferrers() {
        synchronized (receivedReferrers) {
            return new ArrayList<String>(receivedReferrers);
        }
    }

    public static void clearReceivedReferrers() {
        synchronized (receivedReferrers) {
            receivedReferrers.clear();
        }
    }
}
