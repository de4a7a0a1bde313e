/*
 * Checks that an install-referrer broadcast reaches both the game's server and Adjust's
 * ReferrerReceiver, whether or not the SDK has been started when it arrives. Each test fires the
 * broadcast on the main looper, then polls StandinServer's install_referrer pingbacks through the
 * shared await loop. The server must receive the percent-decoded query, while Adjust keeps the
 * extra exactly as it was broadcast.
 */
package com.garnetix.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.ReferrerReceiver;
import com.garnetix.engine.GarnetixApplication;
import com.garnetix.testing.HostTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.StandinServer;

public class GarnetixReferrerReceiverTest extends HostTestSupport {

    /**
     * SENT is the encoded extra the broadcast carries; DECODED is the same query with %3D and %26
     * turned back into = and &, which is the form the server must receive.
     */
    private static final String SENT = "utm_source%3Dads%26utm_campaign%3Dspring";
    private static final String DECODED = "utm_source=ads&utm_campaign=spring";

    /**
     * Adjust's receiver keeps its referrers in a static list that outlives a test, so without this
     * clear the list assertions would also see earlier tests' referrers.
     */
    @Before
    public void forgetAdjustReferrers() {
        ReferrerReceiver.clearReceivedReferrers();
    }

    /** The Play Store's broadcast after the install. */
    private static void broadcastReferrer() {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", SENT));
        // sendBroadcast only queues the delivery; idling the main looper runs the receivers before
        // the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitReferrerAtServer() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once the server has recorded at least one install_referrer pingback, so
                // get(0) in the tests cannot fail on an empty list.
                return !StandinServer.pingbacks("install_referrer").isEmpty();
            }
        });
    }

    @Test
    public void referrerIsSentToTheServerAndForwardedToAdjust() throws Exception {
        startInitedHost();
        broadcastReferrer();
        awaitReferrerAtServer();
        JSONObject sent = new JSONObject(StandinServer.pingbacks("install_referrer").get(0));
        assertEquals(DECODED, sent.getString("referrer"));
        assertEquals(Arrays.asList(SENT), ReferrerReceiver.getReceivedReferrers());
    }

    @Test
    public void referrerThatCannotBeSentGoesWithTheNextOpenPingback() throws Exception {
        // the broadcast arrives before the game has started the SDK
        GarnetixApplication.setGarnetixControllerInstance(null);
        broadcastReferrer();
        // Adjust gets the referrer at once, even though no controller exists yet to send it to the
        // server.
        assertEquals(Arrays.asList(SENT), ReferrerReceiver.getReceivedReferrers());

        startInitedHost();
        awaitReferrerAtServer();
        JSONObject open = new JSONObject(StandinServer.pingbacks("install_referrer").get(0));
        // When the referrer could not be sent at broadcast time, the later pingback carries it
        // under android_referrer instead of referrer.
        assertEquals(DECODED, open.getString("android_referrer"));
        // Requires that the referrer kept in the GarnetixReferrer preferences is gone once the
        // server has it.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("GarnetixReferrer", Context.MODE_PRIVATE)
                .contains("Referrer"));
    }
}
