/*
 * Checks that a configuration-change broadcast sets GarnetixWrapper.isConfigChange while the game
 * runs. The static flag is cleared first, and the main looper is idled so the broadcast is
 * delivered before the check.
 */
package com.peltetra.framework.broadCastReceiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garnetix.testing.HostTestSupport;
import com.peltetra.framework.GarnetixWrapper;

import org.junit.Test;

public class MyBroadcastReceiverTest extends HostTestSupport {

    @Test
    public void configurationChangeFlagsTheNextInitToRestart() {
        GarnetixWrapper.isConfigChange = false;
        RecordingHost host = startInitedHost();
        host.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GarnetixWrapper.isConfigChange);
    }
}
