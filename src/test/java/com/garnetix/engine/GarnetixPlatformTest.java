/*
 * Drives GarnetixPlatform.init from a Robolectric activity and checks each outcome of the version
 * check. These are success through the init callback, an update dialog whose confirm button starts
 * DownloadService and ends in an install intent, and a failure dialog. Each test sets server or
 * network state, calls initPlatform, then polls with await, since the check answers
 * asynchronously. Three tests drive DownloadService directly: one runs the full download, and two
 * check that a cut-short download or a missing intent ends without an install.
 */
package com.garnetix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.garnetix.R;
import com.garnetix.service.DownloadService;
import com.garnetix.testing.HostTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandinServer;

/** GarnetixPlatform.init with its version check, as a game calls it. */
public class GarnetixPlatformTest extends HostTestSupport {

    /**
     * Codes passed to the init callback, in arrival order; copy-on-write so that await can poll it
     * while the callback appends.
     */
    private final List<Integer> initResults = new CopyOnWriteArrayList<Integer>();
    private Activity game;

    private void initPlatform() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback is initResults::add, so every reported code lands in the list and an empty
        // list means init has not reported.
        GarnetixPlatform.init(game, initResults::add);
    }

    private static AlertDialog awaitDialog() {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The dialog hands a button's click to its listener through the main looper. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void latestVersionReportsSuccess() {
        initPlatform();
        await(() -> !initResults.isEmpty());
        // The cast unboxes the stored Integer so the numeric overload of assertEquals is picked.
        assertEquals(GarnetixPlatform.PlatformInitCompleteCallback.SUCCESS, (int) initResults.get(0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(game.isFinishing());
    }

    @Test
    public void newerVersionUpdateDownloadsThePackageAndAsksToInstall() throws Exception {
        // Changes StandinServer's latest-version mode before init; with it, the check shows the
        // update dialog asserted below.
        StandinServer.setLatestVersionMode(1);
        initPlatform();
        AlertDialog dialog = awaitDialog();
        assertEquals(text(R.string.garnetix_checkverison_check_message),
                shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Confirming finishes the game activity and never calls the init callback, so the game
        // gets no result while the update runs.
        assertTrue(game.isFinishing());
        assertTrue(initResults.isEmpty());

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        final Intent download = app.getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // Robolectric only records started services, so create and startCommand, with flags 0 and
        // start id 1, run the download by hand.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        final Intent[] install = new Intent[1];
        // A lambda may only capture effectively final locals, so the started activity goes into a
        // one-element array; await repeats until the install screen starts.
        await(() -> (install[0] = app.getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install intent's data path points at the saved file, whose text must equal what the
        // server sent for the download intent's version_code, trailing newline included.
        String saved = new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()),
                StandardCharsets.UTF_8);
        assertEquals("stand-in update package, version code " + download.getStringExtra("version_code") + "\n",
                saved);
    }

    @Test
    public void downloadCutShortIsNotOfferedForInstall() throws Exception {
        // a server that sends the first chunk of the package, then drops the connection
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Handles exactly one connection: reads request lines up to the blank line ending the
        // headers, writes a chunked 200 with one four-byte chunk, then closes without the
        // zero-length final chunk, so the body ends early.
        new Thread(() -> {
            try (Socket s = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                }
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\npart\r\n"
                        .getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
        System.setProperty("http.nonProxyHosts", "127.0.0.1");
        try {
            Intent download = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                    .putExtra("download_url", "http://127.0.0.1:" + server.getLocalPort() + "/update-2.apk");
            DownloadService service = Robolectric.buildService(DownloadService.class, download).create()
                    .startCommand(0, 1).get();
            // The service stopping itself marks the end of the attempt; only then is checking for
            // an install meaningful.
            await(() -> shadowOf(service).isStoppedBySelf());
        } finally {
            System.setProperty("http.nonProxyHosts", "");
            server.close();
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void serviceRestartedWithoutItsIntentStops() {
        // the system restarts a killed sticky service with a null intent
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Calls onStartCommand with a null intent: there is no URL to fetch, so the service must
        // stop itself.
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void newerVersionCancelExitsWithoutDownload() {
        StandinServer.setLatestVersionMode(1);
        initPlatform();
        // The negative button also finishes the game but starts no DownloadService, and, as with
        // confirm, the init callback stays uncalled.
        click(awaitDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(game.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(initResults.isEmpty());
    }

    @Test
    public void failedCheckShowsTheFailureAndExits() {
        // the server no longer accepts this game's signature: check_update answers an error
        refuseSignedRequests();
        initPlatform();
        AlertDialog dialog = awaitDialog();
        assertEquals(text(R.string.garnetix_checkverison_faile_mesage), shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
        assertTrue(initResults.isEmpty());
    }

    @Test
    public void offlineCheckShowsTheFailureNotAnUpdate() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; the check must then show the
        // failure message, not the update message.
        shadowOf(network).setActiveNetworkInfo(null);
        initPlatform();
        assertEquals(text(R.string.garnetix_checkverison_faile_mesage),
                shadowOf(awaitDialog()).getMessage().toString());
    }
}
