/*
 * Tests ShareGarnetix's share call as a game makes it, passing one JSON string under the "data"
 * key. The plug-in starts a share dialog for a result. The test answers that dialog with
 * receiveResult and checks the code the plug-in reports: 23 on success, with a JSON message; 1 on
 * error or when offline; and 2 on cancel.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.garnetix.testing.HostTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Hashtable;

/** The share plug-in's Facebook share as the game calls it. */
public class ShareGarnetixFacebookTest extends HostTestSupport {

    private static Hashtable<String, String> shareInfo(int callbackHandler) {
        Hashtable<String, String> info = new Hashtable<String, String>();
        // The callbackHandler is a JSON number, so a test can check that the plug-in echoes it
        // back unchanged.
        info.put("data", "{\"name\":\"Join me\",\"description\":\"A game\",\"link\":\"https://game.example/play\","
                + "\"picture\":\"https://game.example/p.png\",\"callbackHandler\":" + callbackHandler + "}");
        return info;
    }

    /** Shares and returns the share dialog the host was asked to open. */
    private static Intent openShareDialog(RecordingHost host, int callbackHandler) {
        host.share.share(shareInfo(callbackHandler));
        // Takes the activity the plug-in started for a result, with the request code it used.
        ShadowActivity.IntentForResult dialog = shadowOf(host).getNextStartedActivityForResult();
        // The dialog must be requested with exactly this code.
        assertEquals(64207, dialog.requestCode);
        return dialog.intent;
    }

    @Test
    public void sharedPostAnswers23WithTheGamesCallbackHandler() throws Exception {
        RecordingHost host = startInitedHost();
        Intent dialog = openShareDialog(host, 7);
        // The share's name becomes the title extra and its picture becomes the image extra.
        assertEquals("Join me", dialog.getStringExtra("title"));
        assertEquals("https://game.example/play", dialog.getStringExtra("link"));
        assertEquals("https://game.example/p.png", dialog.getStringExtra("image"));

        // An OK result that carries a post_id counts as a successful share.
        shadowOf(host).receiveResult(dialog, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
        // For code 23, the message is a JSON object holding success and the game's
        // callbackHandler, 7 here.
        JSONObject answer = new JSONObject(awaitResult(host.share, 23).msg);
        assertEquals(1, answer.getInt("success"));
        assertEquals(7, answer.getInt("callbackHandler"));
    }

    @Test
    public void shareErrorAnswersOneAndCancelTwo() {
        RecordingHost host = startInitedHost();
        // An OK result that carries an error extra reports code 1, with the error text as its
        // message.
        shadowOf(host).receiveResult(openShareDialog(host, 1), Activity.RESULT_OK,
                new Intent().putExtra("error", "no connection to Facebook"));
        assertEquals("no connection to Facebook", awaitResult(host.share, 1).msg);

        results.clear();
        shadowOf(host).receiveResult(openShareDialog(host, 1), Activity.RESULT_CANCELED, null);
        awaitResult(host.share, 2);
        // Cancelling, with no data intent, reports code 2 once and nothing else.
        assertEquals(1, results.size());
    }

    @Test
    public void shareOfflineAnswersOneWithoutADialog() {
        RecordingHost host = startInitedHost();
        ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        results.clear();
        host.share.share(shareInfo(1));
        assertEquals("Network not available!", awaitResult(host.share, 1).msg);
        // Offline, the plug-in reports 1 with its own message and requests no dialog.
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }
}
