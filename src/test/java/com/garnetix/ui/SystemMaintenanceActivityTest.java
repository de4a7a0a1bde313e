/*
 * Drives the SystemMaintenanceActivity that opens when the SDK's init meets a server in
 * maintenance. A plain Activity inits GarnetixPlatform, launchStarted builds the screen it
 * started, and the screen must show the server's maintenance text. One test uses the screen's
 * button to ask again, expecting one more open pingback per click and the screen to close only
 * once maintenance is over. The other checks that back turns the screen into an exit prompt whose
 * button closes the screen and the game together.
 */
package com.garnetix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.testing.HostTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import standin.StandinServer;

/** The maintenance answer of pingback/open and the screen it opens. */
public class SystemMaintenanceActivityTest extends HostTestSupport {

    /**
     * Kept so the tests can check whether the game itself finishes along with the maintenance
     * screen.
     */
    private Activity game;

    /** The game inits the SDK while the server is under maintenance. */
    private SystemMaintenanceActivity openDuringMaintenance(String text) {
        StandinServer.setMaintenance(true, text);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GarnetixPlatform.init(game, null);
        SystemMaintenanceActivity screen = launchStarted(game, SystemMaintenanceActivity.class);
        assertEquals(text, content(screen));
        return screen;
    }

    private static String content(Activity screen) {
        return ((TextView) screen.findViewById(R.id.mainenance_textview)).getText().toString();
    }

    @Test
    public void buttonAsksAgainAndClosesWhenMaintenanceIsOver() throws Exception {
        final SystemMaintenanceActivity screen = openDuringMaintenance("Back at noon");
        View button = screen.findViewById(R.id.mainenance_btn);

        StandinServer.setMaintenance(true, "Back at one");
        button.performClick();
        // Waits for the request to end and the new text to show; checking only the text could pass
        // before busy clears.
        await(() -> !screen.busy && "Back at one".equals(content(screen)));
        assertFalse(screen.isFinishing());
        List<String> opens = StandinServer.pingbacks("open");
        // Two open pingbacks: one from the init, one from the click.
        assertEquals(2, opens.size());
        // The pingback sent from the maintenance screen's button carries maintain "1".
        assertEquals("1", new JSONObject(opens.get(1)).getString("maintain"));

        StandinServer.setMaintenance(false);
        button.performClick();
        await(() -> screen.isFinishing());
        // The end of maintenance closes only the maintenance screen; the game under it keeps
        // running.
        assertFalse(game.isFinishing());
    }

    @Test
    public void backOffersToExitTheGame() {
        SystemMaintenanceActivity screen = openDuringMaintenance("Back at noon");
        // Back does not close the screen; it swaps in the exit title and text and hides the
        // settings image.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.garnetix_exit_game),
                ((TextView) screen.findViewById(R.id.mainenance_tittle)).getText().toString());
        assertEquals(screen.getString(R.string.garnetix_exit_game_content), content(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.mainenance_setting_image).getVisibility());

        // In exit mode the same button finishes the maintenance screen and the game's activity.
        screen.findViewById(R.id.mainenance_btn).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(game.isFinishing());
    }
}
