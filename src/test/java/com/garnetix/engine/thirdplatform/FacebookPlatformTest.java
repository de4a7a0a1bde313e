/*
 * Drives the Facebook third-platform integration through the public GarnetixPlatform API. It
 * covers login from the choose-login screen, binding a guest account, share, invite, Graph user
 * info and friend list, and app events. Before each test, initPlatform logs out of LoginManager,
 * clears Graph test state, builds a Game activity, initializes the platform on it and waits for
 * SUCCESS, then clears logged app events. Facebook's screens are answered by taking the for-result
 * intent aimed at com.facebook.FacebookActivity and feeding a result back with receiveResult. Game
 * forwards results to GarnetixPlatform.onActivityResult, which is how answers reach the SDK when
 * the game activity started the request; Outcome objects record which callback fired.
 */
package com.garnetix.engine.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.garnetix.R;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.entity.User;
import com.garnetix.event.handler.UserLoginHandler;
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.ShareManager;
import com.garnetix.testing.HostTestSupport;
import com.garnetix.testing.Outcome;
import com.garnetix.ui.origin.OriginalLoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Facebook platform, reached through the SDK's API by a game that inits it. */
public class FacebookPlatformTest extends HostTestSupport {

    /** A game's activity: it hands its activity results to the SDK. */
    public static class Game extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Without this forwarding, results received by the game activity (share, invite, and
            // logins started from the game) would never reach the SDK, and those tests would not
            // see their outcome.
            GarnetixPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Built fresh for each test in initPlatform.
     */
    private Game game;

    @Before
    public void initPlatform() {
        // Resets static Facebook state from an earlier test, so each test starts signed out with
        // no queued or recorded Graph requests.
        LoginManager.getInstance().logOut();
        GraphRequest.clearForTest();
        game = Robolectric.buildActivity(Game.class).setup().get();
        List<Integer> init = new CopyOnWriteArrayList<Integer>();
        // init::add records every init callback code; the await then waits specifically for
        // SUCCESS.
        GarnetixPlatform.init(game, init::add);
        await(() -> init.contains(GarnetixPlatform.PlatformInitCompleteCallback.SUCCESS));
        // Cleared after init so only events logged by a test are counted, as the exact count of 2
        // in levelAndTutorialBecomeAppEvents needs.
        AppEventsLogger.clearLoggedEvents();
    }

    /** Waits until the activity starts one for a result with this request code. */
    private static Intent awaitStartedForResult(final Activity from, int requestCode) {
        // A one-element array lets the polling lambda keep the intent it found. Each poll takes
        // the next started-for-result intent, so repeated calls see successive starts.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        assertEquals(requestCode, started[0].requestCode);
        // Login, share dialog and invite dialog all target this same activity class; only the
        // request code tells them apart.
        assertEquals("com.facebook.FacebookActivity", started[0].intent.getComponent().getClassName());
        return started[0].intent;
    }

    /** The user signs in on Facebook's login activity as fbUser. */
    private static void answerLogin(Activity from, String fbUser) {
        Intent login = awaitStartedForResult(from, LoginManager.REQUEST_CODE);
        // The access_token, user_id and name extras form a successful login answer;
        // answerLogin(game, "fb1") yields the token "tok-fb1", which the token and Graph tests
        // check.
        shadowOf(from).receiveResult(login, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "tok-" + fbUser).putExtra("user_id", fbUser).putExtra("name", "N"));
    }

    @Test
    public void loginFromTheChooseLoginScreenReachesLogintp() {
        Outcome failed = new Outcome();
        GarnetixPlatform.getInstance().getUserManager().requestFast(game, failed.login());
        OriginalLoginActivity screen = launchStarted(game, OriginalLoginActivity.class);
        // title bar, Garnetix account, Facebook, guest
        chooseLoginButtons(screen).getChildAt(2).performClick();
        Intent login = awaitStartedForResult(screen, LoginManager.REQUEST_CODE);
        // A result carrying only an "error" extra is a failed Facebook login, and it must reach
        // the requestFast handler as failed.
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("error", "no network"));
        failed.await("failed");

        Outcome login2 = new Outcome();
        // The choose-login screen stays open after the failure, so the second attempt reuses it
        // and its result is observed through a handler registered on the platform.
        GarnetixPlatform.getInstance().registerEventHandler(login2.login());
        chooseLoginButtons(screen).getChildAt(2).performClick();
        answerLogin(screen, "fb1");
        login2.await("success");
        // Both the user type and the third-platform name read "facebook", and the third-platform
        // user id comes from the user_id extra of the answer.
        assertEquals("facebook", login2.user.getUserType());
        assertEquals("facebook", login2.user.getThirdPlatformName());
        assertEquals("fb1", login2.user.getThirdPlatfromUserId());
        await(() -> screen.isFinishing());
    }

    @Test
    public void anExpiredTokenIsTriedFourTimesBeforeTheLoginFailsOnce() {
        List<String> storedIdAtFailure = new CopyOnWriteArrayList<String>();
        GarnetixPlatform.getInstance().getUserManager().requestFast(game, new UserLoginHandler() {
            @Override
            protected void onLoginSuccess(User user) {
                storedIdAtFailure.add("success");
            }

            @Override
            protected void onUserCancel() {
                storedIdAtFailure.add("cancel");
            }

            @Override
            protected void onLoginFailed() {
                // Records the user id stored at the moment of failure, so the test can see whether
                // the failure path cleared the stored login.
                storedIdAtFailure.add(GarnetixController.getInstance().getUserInfoManager().getUserId());
            }
        });
        OriginalLoginActivity screen = launchStarted(game, OriginalLoginActivity.class);
        // A previous login "u9" is stored after the screen opens; the expected empty id at failure
        // shows it was cleared by then.
        GarnetixController.getInstance().getUserInfoManager().saveLoginInfo("u9", "N", "t9");
        chooseLoginButtons(screen).getChildAt(2).performClick();
        Intent login = awaitStartedForResult(screen, LoginManager.REQUEST_CODE);
        // A single answer is given. The retries assumed by the assertion below happen against the
        // server with this one token, without any further Facebook login.
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok-old")
                .putExtra("user_id", "fb3").putExtra("name", "N").putExtra("expires", 1L));
        await(() -> !storedIdAtFailure.isEmpty());
        // the server refuses the token each time; the failure comes once, after three retries,
        // when the repeated failure has forgotten the stored login
        assertEquals(Arrays.asList(""), storedIdAtFailure);
        // The screen still finishes after the failed login.
        await(() -> screen.isFinishing());
    }

    @Test
    public void bindFromTheUpgradeReminderBindsTheGuest() {
        Outcome guest = new Outcome();
        GarnetixPlatform.getInstance().getUserManager().requestFast(game, guest.login());
        ViewGroup choices = chooseLoginButtons(launchStarted(game, OriginalLoginActivity.class));
        // The last child of the choices is the guest button.
        choices.getChildAt(choices.getChildCount() - 1).performClick();
        guest.await("success");
        // the guest login is over once its account is stored
        await(() -> GarnetixController.getInstance().getUserDao().getAllUsernames().length == 1);

        Outcome upgraded = new Outcome();
        // requestUpgrade opens the login screen again, this time offering to bind the guest.
        GarnetixPlatform.getInstance().getUserManager().requestUpgrade(game, upgraded.upgrade());
        OriginalLoginActivity screen = launchStarted(game, OriginalLoginActivity.class);
        // Facebook, back from its reminder, Facebook again, then the reminder's button
        for (int id : new int[] {R.id.garnetix_bind_facebook, R.id.upgrade_reminding_return,
                R.id.garnetix_bind_facebook, R.id.upgrade_sure_btn}) {
            screen.findViewById(id).performClick();
            // Idling the main looper after each click lets the view shown by one click exist
            // before the next id is looked up.
            shadowOf(Looper.getMainLooper()).idle();
        }
        answerLogin(screen, "fb2");
        upgraded.await("success");
        // Binding keeps the guest's user id and adds the Facebook id.
        assertEquals(guest.user.getUserId(), upgraded.user.getUserId());
        assertEquals("fb2", upgraded.user.getThirdPlatfromUserId());
        // assertSame checks that the account controller's current user is the very object handed
        // to the upgrade handler.
        assertSame(upgraded.user, GarnetixController.getInstance().getAccountController().currentUser);
    }

    @Test
    public void shareSignsInFirstThenShowsTheShareDialog() {
        Outcome shared = new Outcome();
        ShareManager.ShareRequest request = new ShareManager.ShareRequest("Caption", "Description",
                "https://example.com/game", "Message", "App", null);
        // The game is not signed in to Facebook yet, so share starts a login first and opens the
        // dialog only after answerLogin.
        GarnetixPlatform.getInstance().getShareManager().requestShare(game, "Facebook", request, shared.share());
        answerLogin(game, "fb1");
        Intent dialog = awaitStartedForResult(game, 64207);
        // The dialog carries the request's caption, description and link as its title, description
        // and link extras.
        assertEquals("Caption", dialog.getStringExtra("title"));
        assertEquals("Description", dialog.getStringExtra("description"));
        assertEquals("https://example.com/game", dialog.getStringExtra("link"));
        // A result with a post_id counts as a successful share.
        shadowOf(game).receiveResult(dialog, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
        shared.await("success");

        // signed in now: the dialog opens at once
        shared = new Outcome();
        GarnetixPlatform.getInstance().getShareManager().requestShare(game, "Facebook", request, shared.share());
        dialog = awaitStartedForResult(game, 64207);
        // RESULT_CANCELED with no data reaches the share handler as cancel.
        shadowOf(game).receiveResult(dialog, Activity.RESULT_CANCELED, null);
        shared.await("cancel");
    }

    @Test
    public void aTokenRequestAfterACancelledShareLoginOnlyReportsTheToken() {
        Facebook facebook = (Facebook) GarnetixController.getInstance().getThirdPlatformManager()
                .getThirdPlatformByName("Facebook");
        ShareManager.ShareRequest request = new ShareManager.ShareRequest("Caption", "Description",
                "https://example.com/game", "Message", "App", null);
        GarnetixPlatform.getInstance().getShareManager().requestShare(game, "Facebook", request, new Outcome().share());
        // Cancelling the login that share started drops the share.
        shadowOf(game).receiveResult(awaitStartedForResult(game, LoginManager.REQUEST_CODE), Activity.RESULT_CANCELED, null);

        String[] token = new String[1];
        // The token request starts its own login. Answering it must report only the token and must
        // not resume the cancelled share, which the empty next for-result start confirms.
        facebook.getAccessToken((accessToken, openId, unionId) -> token[0] = accessToken);
        answerLogin(game, "fb1");
        assertEquals("tok-fb1", token[0]);
        assertNull("no share dialog", shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void inviteSignsInFirstThenSendsTheGameRequest() {
        Outcome invited = new Outcome();
        InviteManager.InviteRequest request = new InviteManager.InviteRequest("Join me", "Invite");
        GarnetixPlatform.getInstance().getInviteManager().requestInvite(game, "Facebook", request, invited.invite());
        answerLogin(game, "fb1");
        Intent dialog = awaitStartedForResult(game, 64213);
        // The invite request's message and title travel as the dialog's message and title extras.
        assertEquals("Join me", dialog.getStringExtra("message"));
        assertEquals("Invite", dialog.getStringExtra("title"));
        // A request_id plus a recipients list counts as a successful invite.
        shadowOf(game).receiveResult(dialog, Activity.RESULT_OK,
                new Intent().putExtra("request_id", "r1").putExtra("recipients", "fb7,fb8"));
        invited.await("success");

        invited = new Outcome();
        GarnetixPlatform.getInstance().getInviteManager().requestInvite(game, "Facebook", request, invited.invite());
        dialog = awaitStartedForResult(game, 64213);
        // An "error" extra makes the invite fail even though the result code is RESULT_OK.
        shadowOf(game).receiveResult(dialog, Activity.RESULT_OK, new Intent().putExtra("error", "blocked"));
        invited.await("failed");
    }

    @Test
    public void userInfoAndFriendListComeFromTheGraph() throws Exception {
        Facebook facebook = (Facebook) GarnetixController.getInstance().getThirdPlatformManager()
                .getThirdPlatformByName("Facebook");
        // The queued responses are taken in order: the first by the user-info request, the second
        // by the friend-list request.
        GraphRequest.setNextResponseForTest(new JSONObject().put("id", "fb1").put("name", "N"));
        GraphRequest.setNextResponseForTest(new JSONObject()
                .put("data", new JSONArray().put(new JSONObject().put("id", "fb7"))));
        final JSONObject[] me = new JSONObject[1];
        final JSONArray[] friends = new JSONArray[1];
        // Not signed in yet, so user info needs a login first, which answerLogin supplies.
        facebook.requestFBUserInfo((object, response) -> me[0] = object);
        answerLogin(game, "fb1");
        await(() -> me[0] != null);
        assertEquals("N", me[0].getString("name"));

        facebook.requestFBUserFriendlist((array, response) -> friends[0] = array);
        await(() -> friends[0] != null);
        assertEquals("fb7", friends[0].getJSONObject(0).getString("id"));
        // The friend list reuses the existing session, so no second login is started.
        assertNull("no second login", shadowOf(game).getNextStartedActivityForResult());

        // Index 1 is the second executed request, the friend list; it must use the path
        // "me/friends" and the token from answerLogin.
        GraphRequest friendsRequest = GraphRequest.getExecutedRequestsForTest().get(1);
        assertEquals("me/friends", friendsRequest.getGraphPath());
        assertEquals("tok-fb1", friendsRequest.getAccessToken().getToken());
    }

    @Test
    public void levelAndTutorialBecomeAppEvents() {
        GarnetixPlatform.getInstance().trackLevelFinished(game, "12");
        GarnetixPlatform.getInstance().trackCompletedTutorial(game);
        List<AppEventsLogger.LoggedEvent> events = AppEventsLogger.getLoggedEvents();
        assertEquals(2, events.size());
        // trackLevelFinished logs "achieved_level" with the level string in "level";
        // trackCompletedTutorial logs "completed_tutorial" with success set to 1.
        assertEquals("achieved_level", events.get(0).getName());
        assertEquals("12", events.get(0).getParameters().getString("level"));
        assertEquals("completed_tutorial", events.get(1).getName());
        assertEquals(1, events.get(1).getParameters().getInt("success"));
    }
}
