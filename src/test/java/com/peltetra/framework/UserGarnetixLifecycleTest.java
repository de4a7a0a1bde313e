/*
 * Checks that the game activity's lifecycle callbacks and activity results reach the SDK event
 * bus. A recorder registered on the bus appends a tag for each event it receives. One test holds
 * the lock on standinApi() so init cannot end, runs the activity through start and stop, and
 * expects the events only after init. The other checks which request codes' results are passed on.
 */
package com.peltetra.framework;

import com.garnetix.testing.HostTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.Handle;
import com.garnetix.event.exevent.ActivityResultEvent;
import com.garnetix.event.exevent.ActivityStartEvent;
import com.garnetix.event.exevent.ActivityStopEvent;
import com.garnetix.event.handler.EventHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game activity's lifecycle and results on their way to the SDK. */
public class UserGarnetixLifecycleTest extends HostTestSupport {

    /** What the SDK's event bus carried of the game activity. */
    private final List<String> seen = new CopyOnWriteArrayList<String>();

    private final EventHandler recorder = new EventHandler() {
        @Handle(ActivityStartEvent.class)
        private void onStart(ActivityStartEvent event) {
            seen.add("start");
        }

        @Handle(ActivityStopEvent.class)
        private void onStop(ActivityStopEvent event) {
            seen.add("stop");
        }

        @Handle(ActivityResultEvent.class)
        private void onResult(ActivityResultEvent event) {
            seen.add("result " + event.getRequestCode());
        }
    };

    @Test
    public void startAndStopArrivingBeforeInitAreReplayedAfterIt() throws Exception {
        ActivityController<RecordingHost> controller;
        // while the stand-in answers nothing the version check, and so the init, cannot end
        synchronized (standinApi()) {
            controller = Robolectric.buildActivity(RecordingHost.class).create();
            // The recorder is registered after create, so only the later callbacks are observed.
            GarnetixController.getInstance().getEventBus().register(recorder);
            controller.start().resume().pause().stop();
            assertFalse(GarnetixWrapper.isInited());
            assertTrue(seen.toString(), seen.isEmpty());
        }
        // The code 0 answer marks the end of init. The start and stop held back until then arrive
        // after it, in their original order.
        awaitResult(controller.get().user, 0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return seen.size() == 2;
            }
        });
        assertEquals(Arrays.asList("start", "stop"), seen);
    }

    @Test
    public void activityResultsReachTheSdkExceptFacebooksOwn() {
        RecordingHost host = startInitedHost();
        GarnetixController.getInstance().getEventBus().register(recorder);
        for (int requestCode : new int[] {64206, 64207, 4711}) {
            Intent request = new Intent("request" + requestCode);
            host.startActivityForResult(request, requestCode);
            shadowOf(host).receiveResult(request, Activity.RESULT_CANCELED, null);
        }
        // one activity callback per start: each result reaches the SDK once
        assertEquals(Arrays.asList("result 4711"), seen);
    }
}
