package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnetix.testing.HostTestSupport;
import com.garnetix.ui.origin.OriginalLoginActivity;

import org.json.JSONObject;
import org.junit.Test;

public class UserGarnetixLoginTest extends HostTestSupport {

    @Test
    public void firstLoginOpensChooseLoginAndGuestLoginReachesTheGame() throws Exception {
        RecordingHost host = startInitedHost();
        host.user.login();
        OriginalLoginActivity screen = launchStarted(host, OriginalLoginActivity.class);
        LinearLayout choices = (LinearLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // Garnetix account, Facebook, guest
        choices.getChildAt(choices.getChildCount() - 1).performClick();
        PluginResult login = awaitResult(host.user, 2);
        JSONObject session = new JSONObject(login.msg);
        assertEquals(GarnetixWrapper.getUserID(), session.getString("pid"));
        assertTrue(host.user.isLogined());
    }
}
