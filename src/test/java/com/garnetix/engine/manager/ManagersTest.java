/*
 * Exercises the platform's managers after startInitedHost: share and invite, additional user data
 * before and after a guest login, tracking through Adjust, uncaught exception reporting, event bus
 * registration, and release. Every handler appends a short string to told, so each test asserts on
 * what the game was told and in which order; asynchronous answers are awaited with toldCount. The
 * handlers are inner classes so they can append to the test's own list.
 */
package com.garnetix.engine.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.garnetix.R;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.track.TrackManagerImpl;
import com.garnetix.engine.track.TrackerConfig;
import com.garnetix.event.Handle;
import com.garnetix.event.InviteEvent;
import com.garnetix.event.PlatformReleaseEvent;
import com.garnetix.event.handler.AdditionalHandler;
import com.garnetix.event.handler.EventHandler;
import com.garnetix.event.handler.InviteHandler;
import com.garnetix.event.handler.OnceEventHandler;
import com.garnetix.event.handler.ThiredPlatFormHandler;
import com.garnetix.manager.InviteManager;
import com.garnetix.manager.ShareManager;
import com.garnetix.manager.TrackManager;
import com.garnetix.testing.HostTestSupport;
import com.garnetix.ui.ExceptionActivity;
import com.garnetix.ui.share.ShareActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandinServer;

public class ManagersTest extends HostTestSupport {

    /** What the game's handlers were told, in order. */
    private final List<String> told = new CopyOnWriteArrayList<String>();

    /** A game handler on the event bus: invites (with their data) and the release. */
    class Listener implements EventHandler {
        @Handle(InviteEvent.class)
        void onInvite(InviteEvent event) {
            told.add("invite " + event.getData());
        }

        @Handle(PlatformReleaseEvent.class)
        void onRelease(PlatformReleaseEvent event) {
            told.add("release");
        }
    }

    /**
     * Same handlers as Listener; the OnceEventHandler marker makes the bus drop it after its first
     * delivery, which is why "invite a" appears twice in the event bus test.
     */
    class OnceListener extends Listener implements OnceEventHandler {
    }

    /**
     * Maps each share outcome to its own string; onSuccess ignores the returned data.
     */
    class ShareListener extends ThiredPlatFormHandler {
        @Override
        protected void onPlatformDisabled() {
            told.add("share disabled");
        }

        @Override
        protected void onPlatformNotSupport() {
            told.add("share not supported");
        }

        @Override
        protected void onCancel() {
            told.add("share cancel");
        }

        @Override
        protected void onSuccess(String data) {
            told.add("share success");
        }

        @Override
        protected void onFailed() {
            told.add("share failed");
        }
    }

    /**
     * Records the success data itself, which the additional-info test parses as JSON; failure and
     * cancel record fixed strings.
     */
    class AdditionalListener extends AdditionalHandler {
        @Override
        protected void onCancel() {
            told.add("additional cancel");
        }

        @Override
        protected void getAdditionalSuccess(String data) {
            told.add(data);
        }

        @Override
        protected void getAdditionalFailed() {
            told.add("additional failed");
        }
    }

    /**
     * Holds once told has at least count entries, so extra entries never block the wait.
     */
    private Callable<Boolean> toldCount(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return told.size() >= count;
            }
        };
    }

    /**
     * The share screen test shows where these go: "Caption" as the caption, "Come and play" in the
     * editable text and "Game" as the app name; the last argument is null.
     */
    private static ShareManager.ShareRequest shareRequest() {
        return new ShareManager.ShareRequest("Caption", "Description", "http://example.com/game",
                "Come and play", "Game", null);
    }

    /**
     * Twitter counts as disabled: share answers onPlatformDisabled and invite onFailed, both
     * before the calls return, since told is checked without awaiting.
     */
    @Test
    public void shareAndInviteOnADisabledPlatformAnswerCode2() {
        RecordingHost host = startInitedHost();
        GarnetixPlatform.getInstance().getShareManager().requestShare(host, "Twitter", shareRequest(), new ShareListener());
        GarnetixPlatform.getInstance().getInviteManager().requestInvite(host, "Twitter",
                new InviteManager.InviteRequest("Join me", "Invite"), new InviteHandler() {
                    @Override
                    protected void onSuccess(String data) {
                        told.add("invite success");
                    }

                    @Override
                    protected void onCancel() {
                        told.add("invite cancel");
                    }

                    @Override
                    protected void onFailed() {
                        told.add("invite failed");
                    }
                });
        assertEquals(Arrays.asList("share disabled", "invite failed"), told);
    }

    @Test
    public void shareScreenShowsTheRequestAndBackCancels() {
        RecordingHost host = startInitedHost();
        GarnetixPlatform.getInstance().getShareManager().requestShare(host, "Facebook", shareRequest(), new ShareListener());
        // The share screen is built separately with the platform_name extra and shows the texts of
        // the request made just before.
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class,
                new Intent(host, ShareActivity.class).putExtra("platform_name", "Facebook")).setup().get();
        assertEquals("Come and play", ((EditText) screen.findViewById(R.id.garnetix_share_edittext)).getText().toString());
        assertEquals("Caption", ((TextView) screen.findViewById(R.id.garnetix_share_caption)).getText().toString());
        assertEquals("Game", ((TextView) screen.findViewById(R.id.garnetix_share_appname)).getText().toString());
        // Back reports a cancel to the pending share handler and finishes the screen.
        screen.onBackPressed();
        assertEquals(Arrays.asList("share cancel"), told);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void additionalUserInfoComesFromTheServerForTheSignedInUser() throws Exception {
        RecordingHost host = startInitedHost();
        GarnetixPlatform.getInstance().getAdditionalManager().requestAdditional(host, new AdditionalListener());
        // Without a signed-in user the request fails.
        await(toldCount(1));
        assertEquals("additional failed", told.get(0));

        loginAsGuest(host);
        GarnetixPlatform.getInstance().getAdditionalManager().requestAdditional(host, new AdditionalListener());
        await(toldCount(2));
        // After the guest login the success data is JSON whose user_id matches the current user;
        // region and currency are what the server returns for that user.
        JSONObject info = new JSONObject(told.get(1));
        assertEquals(GarnetixController.getInstance().getAccountController().currentUser.getUserId(),
                info.getString("user_id"));
        assertEquals("US", info.getString("region"));
        assertEquals("USD", info.getString("currency"));
    }

    /**
     * Renders each Adjust event from index from onward as its token followed by its partner
     * parameter map, e.g. token login1 with user=u1 gives "login1{user=u1}"; passing an earlier
     * size skips older events.
     */
    private static List<String> adjustTokens(int from) {
        List<String> tokens = new ArrayList<String>();
        List<AdjustEvent> events = Adjust.getTrackedEvents();
        for (AdjustEvent event : events.subList(from, events.size())) {
            tokens.add(event.getEventToken() + event.getPartnerParameters());
        }
        return tokens;
    }

    @Test
    public void everyTrackerGetsEachEventTaggedByItsName() {
        startInitedHost();
        // Waits for the open01 event, with no parameters, sent by the tracker set up at init.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adjustTokens(0).contains("open01{}");
            }
        });
        Map<String, String> second = new HashMap<String, String>();
        second.put("appToken", "secondtoken");
        second.put("login_tag", "login2");
        TrackManagerImpl trackManager = (TrackManagerImpl) GarnetixPlatform.getInstance().getTrackManager();
        // Adds a second Adjust tracker whose login_tag is login2, the token that tracker sends for
        // LOGIN below.
        trackManager.initTracker(new TrackerConfig("Adjust", second));
        int before = Adjust.getTrackedEvents().size();

        trackManager.trackEvent(new TrackManager.Params("LOGIN").put("user", "u1"));
        trackManager.trackEvent(new TrackManager.Params("NO_SUCH_EVENT"));
        // LOGIN reaches both trackers in setup order, each with its own token and the same
        // parameter; NO_SUCH_EVENT is sent by neither.
        assertEquals(Arrays.asList("login1{user=u1}", "login2{user=u1}"), adjustTokens(before));
    }

    @Test
    public void uncaughtExceptionIsReportedAndShownInDebug() throws Exception {
        startInitedHost();
        // An exception escaping a plain thread reaches the default uncaught handler; join waits
        // until that handler has run.
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom in game thread");
            }
        });
        crashing.start();
        crashing.join();

        // Exactly one error_report pingback, and its error_message holds the thrown message.
        List<String> reports = StandinServer.pingbacks("error_report");
        assertEquals(1, reports.size());
        assertTrue(new JSONObject(reports.get(0)).getString("error_message").contains("boom in game thread"));
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Skips activities started earlier until the ExceptionActivity intent, whose Exception
        // extra carries the message.
        while (!ExceptionActivity.class.getName().equals(shown.getComponent().getClassName())) {
            shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue(shown.getStringExtra("Exception").contains("boom in game thread"));
    }

    @Test
    public void eventBusDeliversToRegisteredHandlersAndDropsOnceHandlers() {
        startInitedHost();
        Listener listener = new Listener();
        GarnetixPlatform.getInstance().registerEventHandler(listener);
        GarnetixPlatform.getInstance().registerEventHandler(new OnceListener());
        EventManager bus = GarnetixController.getInstance().getEventBus();
        bus.post(new InviteEvent(0, "a"));
        bus.post(new InviteEvent(0, "b"));
        GarnetixPlatform.getInstance().unRegisterEventHandler(listener);
        bus.post(new InviteEvent(0, "c"));
        // Post a reaches both handlers, giving "invite a" twice; the once handler is gone before
        // b; after unregistering, c reaches nobody.
        assertEquals(Arrays.asList("invite a", "invite a", "invite b"), told);
    }

    @Test
    public void releasePostsTheReleaseEventReleasesManagersAndExitsActivities() {
        RecordingHost host = startInitedHost();
        GarnetixPlatform.getInstance().registerEventHandler(new Listener());
        // Init made the exception manager the default uncaught exception handler.
        assertSame(GarnetixPlatform.getInstance().getExceptionManager(), Thread.getDefaultUncaughtExceptionHandler());

        // release posts the release event to registered handlers, finishes the host and replaces
        // the default uncaught handler; afterwards the bus delivers nothing, so the later post
        // adds no entry.
        GarnetixPlatform.release();
        assertEquals(Arrays.asList("release"), told);
        assertTrue(host.isFinishing());
        assertNotSame(GarnetixPlatform.getInstance().getExceptionManager(), Thread.getDefaultUncaughtExceptionHandler());
        GarnetixController.getInstance().getEventBus().post(new InviteEvent(0, "after"));
        assertEquals(Arrays.asList("release"), told);
    }
}
