package com.garnetix.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.example.ExampleHostActivity;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.peltetra.framework.FacebookWrapper;
import com.peltetra.framework.GarnetixWrapper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandinServer;

/**
 * Shared set-up of the tests: the stand-in servers in this process, the example host playing the
 * game, the plug-in results it is handed, and waiting while the SDK's threads and the main looper
 * run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestSupport {

    /** One plug-in result as the game sees it. */
    public static final class PluginResult {
        public final Object plugin;
        public final int code;
        public final String msg;

        PluginResult(Object plugin, int code, String msg) {
            this.plugin = plugin;
            this.code = code;
            this.msg = msg;
        }

        @Override
        public String toString() {
            return plugin.getClass().getSimpleName() + " " + code + " " + msg;
        }
    }

    @Before
    public void startServers() throws Exception {
        RESULTS.clear();
        StandinServer.start();
        StandinServer.reset();
        StandinServer.setMaintenance(false);
        StandinServer.setLatestVersionMode(0);
        GarnetixRunConfig config = GarnetixRunConfig.initFromXML(RuntimeEnvironment.getApplication());
        StandinServer.registerApp(config.getAppId(), config.getAppKey());
        // the plug-ins init once per process: each test starts as a new process of the game
        for (String name : new String[] {"initStarted", "mIsInited", "sIsLogined"}) {
            Field field = GarnetixWrapper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, false);
        }
        Field facebookInited = FacebookWrapper.class.getDeclaredField("mIsInited");
        facebookInited.setAccessible(true);
        facebookInited.set(null, false);
    }

    /**
     * The example host as a test's game: it records the plug-in results instead of printing them
     * and makes the other plug-ins after init, but leaves the login to the test.
     */
    public static class RecordingHost extends ExampleHostActivity {
        @Override
        protected void onPluginResult(Object plugin, int code, String msg) {
            RESULTS.add(new PluginResult(plugin, code, msg));
            if (plugin == user && code == 0) {
                createPluginsAfterInit();
            }
        }
    }

    private static final List<PluginResult> RESULTS = new CopyOnWriteArrayList<PluginResult>();

    protected final List<PluginResult> results = RESULTS;

    protected ActivityController<RecordingHost> startHost() {
        return Robolectric.buildActivity(RecordingHost.class).setup();
    }

    /** From now on the stand-in refuses every signed request of the game, so the SDK's init fails. */
    protected static void refuseSignedRequests() {
        GarnetixRunConfig config = GarnetixRunConfig.initFromXML(RuntimeEnvironment.getApplication());
        StandinServer.registerApp(config.getAppId(), "not-the-app-key");
    }

    /** Starts the host while the stand-in refuses the game's requests: init fails, its dialog shows. */
    protected RecordingHost startHostWithFailedInit() {
        refuseSignedRequests();
        RecordingHost host = startHost().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return host;
    }

    /** Starts the host and waits until the user plug-in reports its init. */
    protected RecordingHost startInitedHost() {
        RecordingHost host = startHost().get();
        awaitResult(host.user, 0);
        return host;
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    protected static void await(Callable<Boolean> condition) {
        try {
            long deadline = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(25);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not reached");
    }

    /** Waits for the result with this code from this plug-in and returns it. */
    protected PluginResult awaitResult(final Object plugin, final int code) {
        final PluginResult[] found = new PluginResult[1];
        try {
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    for (PluginResult result : results) {
                        if (result.plugin == plugin && result.code == code) {
                            found[0] = result;
                            return true;
                        }
                    }
                    return false;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("no result " + code + " from " + plugin + ", got " + results);
        }
        return found[0];
    }

    /** Buttons of the choose-login screen: header, Garnetix account, Facebook, guest. */
    protected static LinearLayout chooseLoginButtons(OriginalLoginActivity screen) {
        return (LinearLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The choose-login screen that the activity opened: its guest button is clicked. */
    protected static void chooseGuest(Activity from) {
        LinearLayout choices = chooseLoginButtons(launchStarted(from, OriginalLoginActivity.class));
        choices.getChildAt(choices.getChildCount() - 1).performClick();
    }

    /** First login of the game: the choose-login screen opens, the guest logs in, the game gets 2. */
    protected PluginResult loginAsGuest(RecordingHost host) {
        host.user.login();
        chooseGuest(host);
        return awaitResult(host.user, 2);
    }

    /** The stand-in API server's state; its monitor guards every answer it gives. */
    protected static Object standinApi() throws Exception {
        Field field = StandinServer.class.getDeclaredField("api");
        field.setAccessible(true);
        return field.get(null);
    }

    /** Waits until the activity starts another one, then creates and shows that one. */
    protected static <T extends Activity> T launchStarted(final Activity from, Class<T> expected) {
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        if (!expected.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        }
        T shown = Robolectric.buildActivity(expected, started[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }
}
