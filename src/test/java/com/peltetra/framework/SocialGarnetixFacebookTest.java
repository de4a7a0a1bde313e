/*
 * Checks the social plug-in's Facebook paths on a Robolectric host: app-link data in the launch
 * intent, the game-request dialog, the friends and profile Graph queries, and the friend count.
 * Each test starts signed out with the Graph test state reset. It queues canned Graph responses
 * with GraphRequest.setNextResponseForTest, calls the plug-in, and reads the answer reported under
 * a result code (20, 24, 26 or 29) through awaitResult. Activity results are fed back through the
 * Robolectric activity shadow. The friend list's second page comes from a local HttpServer on a
 * free loopback port.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.garnetix.testing.HostTestSupport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The social plug-in: deep links, game requests and the Facebook queries. */
public class SocialGarnetixFacebookTest extends HostTestSupport {

    /**
     * Runs before each test so no token or queued Graph response from an earlier test carries
     * over, and getExecutedRequestsForTest().get(0) in a test refers to that test's own first
     * request.
     */
    @Before
    public void newProcessSignedOutOfFacebook() throws Exception {
        // as a new process of the game: the Facebook wrapper inits again with this test's host
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.clearForTest();
    }

    private static void signInToFacebook() {
        // The token has the user_friends and email permissions and expires one hour (3600000 ms)
        // after now, so it stays valid for the whole test and the friend queries need no login
        // screen.
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "100000000000001", "fb1",
                Arrays.asList("public_profile", "user_friends", "email"),
                new Date(System.currentTimeMillis() + 3600000L)));
    }

    private static JSONObject friend(String id, String pictureUrl) throws Exception {
        // Builds a friend in the Graph shape: the name is "N" plus the id, and the picture URL
        // sits under picture.data.url.
        return new JSONObject().put("id", id).put("name", "N" + id)
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl)));
    }

    @Test
    public void deepLinkQueryParametersReachTheGameAfterInit() throws Exception {
        Bundle appLink = new Bundle();
        // The target URL has three query parts, but "flag" has no value, so only campaign and ref
        // are expected to reach the game.
        appLink.putString("target_url", "https://fb.me/game?campaign=spring&ref=fb&flag");
        Intent launch = new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", appLink);
        RecordingHost host = Robolectric.buildActivity(RecordingHost.class, launch).setup().get();
        // Waits for the user plug-in's code 0 answer first, so the deep-link parameters are read
        // only after init has finished.
        awaitResult(host.user, 0);
        JSONObject params = new JSONObject(awaitResult(host.social, 20).msg);
        assertEquals("spring", params.getString("campaign"));
        assertEquals("fb", params.getString("ref"));
        assertEquals(2, params.length());
    }

    @Test
    public void inviteFriendSendsAGameRequestAndAnswers24() throws Exception {
        RecordingHost host = startInitedHost();
        Map<String, String> params = new HashMap<String, String>();
        // The message is empty, yet the dialog intent below carries "PLAY WITH ME", so the plug-in
        // falls back to that text.
        params.put("data", "{\"message\":\"\"}");
        host.social.inviteFriend(params);
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(64213, request.requestCode);
        assertEquals("PLAY WITH ME", request.intent.getStringExtra("message"));
        assertEquals("APP_NON_USERS", request.intent.getStringExtra("filters"));

        // Answering RESULT_OK with a request id and two recipients makes the plug-in report code
        // 24 with code 0 and result "0".
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("request_id", "r1").putExtra("recipients", "fb2,fb3"));
        JSONObject answer = new JSONObject(awaitResult(host.social, 24).msg);
        assertEquals(0, answer.getInt("code"));
        assertEquals("0", answer.getJSONObject("data").getString("result"));
    }

    @Test
    public void friendsInfoWalksEveryPageAndReplacesGifPictures() throws Exception {
        // This is the last page: its paging object has no "next", so the walk stops after friend
        // 6.
        final byte[] lastPage = new JSONObject()
                .put("data", new JSONArray().put(friend("6", "https://cdn.example/6.jpg")))
                .put("paging", new JSONObject()).toString().getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, which is read back through
        // getAddress().getPort() to build the first page's next link.
        HttpServer graph = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        graph.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, lastPage.length);
                OutputStream out = exchange.getResponseBody();
                out.write(lastPage);
                out.close();
            }
        });
        graph.start();
        try {
            RecordingHost host = startInitedHost();
            signInToFacebook();
            // The queued first page holds one plain picture, two GIFs (one upper-case with a query
            // string), one friend with no picture and one with an empty URL.
            GraphRequest.setNextResponseForTest(new JSONObject().put("data", new JSONArray()
                    .put(friend("1", "https://cdn.example/1.jpg"))
                    .put(friend("2", "https://cdn.example/2.gif"))
                    .put(friend("3", "https://cdn.example/3.GIF?x=1"))
                    .put(new JSONObject().put("id", "4").put("name", "no picture"))
                    .put(friend("5", "")))
                    .put("paging", new JSONObject().put("next",
                            "http://127.0.0.1:" + graph.getAddress().getPort() + "/me/friends?after=5")));
            host.social.fbGetFriendsInfo("{\"fields\":\"picture,name\",\"defaultIcon\":\"icon.png\"}");

            JSONArray friends = new JSONArray(awaitResult(host.social, 26).msg);
            // Friend 1 keeps its picture with https turned into http. Friends 2 and 3 get the
            // defaultIcon, whatever the case of the extension and with or without a query. Friend
            // 4 is dropped, 5 keeps its empty URL, and 6 comes from the second page.
            String[][] expected = {{"1", "http://cdn.example/1.jpg"}, {"2", "icon.png"}, {"3", "icon.png"},
                    {"5", ""}, {"6", "http://cdn.example/6.jpg"}};
            assertEquals(expected.length, friends.length());
            for (int i = 0; i < expected.length; i++) {
                assertEquals(expected[i][0], friends.getJSONObject(i).getString("id"));
                assertEquals(expected[i][1], friends.getJSONObject(i).getString("picture"));
            }
            Bundle sent = GraphRequest.getExecutedRequestsForTest().get(0).getParameters();
            assertEquals("picture,name", sent.getString("fields"));
            // The friends query passes the caller's fields unchanged and sends no limit, while the
            // count query below sends limit "0".
            assertFalse(sent.containsKey("limit"));
        } finally {
            graph.stop(0);
        }
    }

    @Test
    public void myInfoAfterFacebookLoginAnswers29() throws Exception {
        RecordingHost host = startInitedHost();
        // This response is queued before the call. With no token set, fbGetMyInfo first starts the
        // Facebook login, and the Graph query runs only once the login result arrives.
        GraphRequest.setNextResponseForTest(new JSONObject().put("id", "fb1").put("name", "N")
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://cdn.example/me.jpg"))));
        host.social.fbGetMyInfo("{\"fields\":\"id,name,picture\"}");
        ShadowActivity.IntentForResult login = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(64206, login.requestCode);
        shadowOf(host).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "tok").putExtra("user_id", "fb1").putExtra("name", "N"));

        JSONObject me = new JSONObject(awaitResult(host.social, 29).msg);
        assertEquals("fb1", me.getString("id"));
        assertEquals("N", me.getString("name"));
        // The nested picture URL is flattened into a string, and its https scheme becomes http.
        assertEquals("http://cdn.example/me.jpg", me.getString("picture"));
        assertEquals("id,name,picture", GraphRequest.getExecutedRequestsForTest().get(0).getParameters().getString("fields"));
    }

    @Test
    public void friendsNumberAnswersTheSummaryCountAndAGraphErrorAnEmptyList() throws Exception {
        RecordingHost host = startInitedHost();
        signInToFacebook();
        // The total_count of 42 comes back as the "summary" of the first element of a JSON array
        // under code 26.
        GraphRequest.setNextResponseForTest(new JSONObject().put("data", new JSONArray())
                .put("summary", new JSONObject().put("total_count", 42)));
        host.social.fbGetFriendsNumber("{}");
        assertEquals(42, new JSONArray(awaitResult(host.social, 26).msg).getJSONObject(0).getInt("summary"));
        assertEquals("0", GraphRequest.getExecutedRequestsForTest().get(0).getParameters().getString("limit"));

        // nothing queued: the Graph request fails
        results.clear();
        host.social.fbGetFriendsInfo("{\"fields\":\"picture,name\"}");
        // With no response queued the Graph request fails, and the plug-in still answers code 26,
        // with an empty array.
        assertEquals("[]", awaitResult(host.social, 26).msg);
    }
}
