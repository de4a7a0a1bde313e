/*
 * Checks init and login of the user plug-in as the game calls them: the open pingback, a failed
 * version check, and a retried platform init. It also covers guest, stored-token and Facebook
 * logins, closing the login screen, and the getters for the signed-in user. Tests drive the
 * screens by view id or child position and read the plug-in's answers by result code.
 * StandinServer reports the pingbacks it received.
 */
package com.peltetra.framework;

import com.garnetix.testing.HostTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import com.garnetix.R;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.ui.origin.OriginalLoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import standin.StandinServer;

/** Init and login of the user plug-in as the game calls them, and the login getters. */
public class UserGarnetixLoginTest extends HostTestSupport {

    @Test
    public void initSendsOpenPingbackReportsZeroAndALaterIapPluginGetsFive() {
        RecordingHost host = startInitedHost();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one open pingback is expected. The IAP plug-in, created after init,
                // still gets INIT_SUCCESS under code 5.
                return StandinServer.pingbacks("open").size() == 1;
            }
        });
        assertEquals("INIT_SUCCESS", awaitResult(host.iap, 5).msg);
    }

    @Test
    public void failedVersionCheckLeavesThePluginUninitedAndItsDialogClosesTheGame() {
        // the server refuses every signed request, the version check among them
        RecordingHost host = startHostWithFailedInit();
        host.user.login();
        // Calling login on an uninited plug-in answers code 5 with "initSDK fail!".
        assertEquals("initSDK fail!", awaitResult(host.user, 5).msg);
        // No result for the user plug-in may carry code 0, the init answer the other tests wait
        // for.
        for (PluginResult result : results) {
            assertFalse(result.toString(), result.plugin == host.user && result.code == 0);
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the dialog button posted before the test checks
        // that the host is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
    }

    @Test
    public void initSdkAfterAFailedPlatformInitStartsItAgainForTheNewListener() throws Exception {
        RecordingHost host;
        // while the stand-in answers nothing, the platform reports that its init failed
        synchronized (standinApi()) {
            host = startHost().get();
            GarnetixPlatform failed = GarnetixPlatform.getInstance();
            // The field is cleared, then the saved callback is called by hand with INIT_FAILED, so
            // the failure reaches the plug-in through this single call.
            GarnetixPlatform.PlatformInitCompleteCallback answer = failed.callback;
            failed.callback = null;
            answer.onPlatformInitComplete(GarnetixPlatform.PlatformInitCompleteCallback.INIT_FAILED);
        }
        assertEquals("INIT_FAIL", awaitResult(host.user, 1).msg);
        // A new user plug-in on the same host starts init again and answers code 0 with
        // INIT_SUCCESS.
        UserGarnetix again = new UserGarnetix(host);
        assertEquals("INIT_SUCCESS", awaitResult(again, 0).msg);
        assertTrue(GarnetixWrapper.isInited());
    }

    @Test
    public void firstLoginOpensChooseLoginAndGuestLoginReachesTheGame() throws Exception {
        RecordingHost host = startInitedHost();
        JSONObject session = new JSONObject(loginAsGuest(host).msg);
        assertEquals(GarnetixController.getInstance().getAccountController().currentUser.getUserId(),
                session.getString("pid"));
        assertTrue(session.getString("session").length() > 0);
        assertTrue(host.user.isLogined());
        assertTrue(session.getString("pid_prefix").length() > 0);
        // The prefixed id is pid_prefix followed by pid, and a guest login reports user type "0".
        assertEquals(session.getString("pid_prefix") + session.getString("pid"), host.user.getUserIDWithPrefix());
        assertEquals("0", host.user.getLoginUserType());
    }

    @Test
    public void afterLogoutTheNextLoginUsesTheStoredTokenWithoutAScreen() throws Exception {
        RecordingHost host = startInitedHost();
        String pid = new JSONObject(loginAsGuest(host).msg).getString("pid");
        host.user.logout();
        // Logout answers code 7.
        awaitResult(host.user, 7);
        assertFalse(host.user.isLogined());

        results.clear();
        host.user.login();
        // The second login answers code 2 with the same pid and starts no activity, so it used the
        // stored token.
        assertEquals(pid, new JSONObject(awaitResult(host.user, 2).msg).getString("pid"));
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(host.user.isLogined());
    }

    @Test
    public void closingTheChooseLoginScreenAnswersSix() {
        RecordingHost host = startInitedHost();
        host.user.login();
        OriginalLoginActivity screen = launchStarted(host, OriginalLoginActivity.class);
        screen.findViewById(R.id.register_return_btn).performClick();
        // The return button answers code 6, finishes the screen and leaves no user signed in.
        awaitResult(host.user, 6);
        assertTrue(screen.isFinishing());
        assertFalse(host.user.isLogined());
    }

    @Test
    public void facebookLoginGivesTheGameTheFacebookUserIdAndType() {
        RecordingHost host = startInitedHost();
        host.user.login();
        OriginalLoginActivity screen = launchStarted(host, OriginalLoginActivity.class);
        LinearLayout choices = chooseLoginButtons(screen);
        // The test taps the second-to-last choice. After the Facebook result, the plug-in answers
        // code 2 with Facebook user id fb1 and user type "2".
        choices.getChildAt(choices.getChildCount() - 2).performClick();
        Intent facebook = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(facebook, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "tok").putExtra("user_id", "fb1").putExtra("name", "N"));
        awaitResult(host.user, 2);
        assertEquals("fb1", host.user.getFacebookUserID());
        assertEquals("2", host.user.getLoginUserType());
    }
}
