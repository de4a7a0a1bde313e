/*
 * Exercises the SDK's HTTP request layer against StandinServer. It covers how a login is encrypted
 * and signed, how pingback and order updates fall back from POST to GET, how failed tries are
 * retried and moved to the backup host, how network failures and refusals become codes and
 * messages, and how success answers missing fields are handled. Connection failures come from
 * DeadRoutes, a ProxySelector that sends chosen tries or hosts to a closed loopback port and
 * counts tries per host. DeadRoutes installs itself as the JVM default, and restoreProxy puts the
 * earlier selector back after each test. Outcomes are compared as strings such as "ok <id>" or
 * "<code> <message>", where the message usually ends with the code in parentheses.
 */
package com.garnetix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.controller.EngineConfig;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.AccountController;
import com.garnetix.testing.HostTestSupport;
import com.garnetix.utils.EncryptUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandinServer;

public class NetworkLayerTest extends HostTestSupport {

    /** A login as the login screens send it; its outcome is "ok <user id>" or "<code> <message>". */
    private static final class Login extends LoginRequest {
        /**
         * An AtomicReference so awaitOutcome can poll it from the test thread; it holds the last
         * outcome reported.
         */
        final AtomicReference<String> outcome = new AtomicReference<String>();

        Login(String username, String password) {
            super(username, password);
        }

        @Override
        protected void onLoginSuccess(String username, String password, String userId, String userName,
                                      String loginToken, String accountType, String extraData) {
            // Only the user id is kept; tests compare it with the id StandinServer.addAccount
            // returned.
            outcome.set("ok " + userId);
        }

        @Override
        protected void onLoginFailed(int code, String errorMsg) {
            outcome.set(code + " " + errorMsg);
        }
    }

    /**
     * Routes the next failNext tries, and every one to a dead host, through a loopback port where
     * nothing listens, and counts the tries per host; the rest go through the stand-in as before.
     */
    private static final class DeadRoutes extends ProxySelector {
        /**
         * Captured before the constructor installs this selector, so it is whatever was default
         * then; every try that is not routed dead is delegated to it.
         */
        final ProxySelector standin = ProxySelector.getDefault();
        final List<String> deadHosts;
        /**
         * Decremented on every select call. After set(1), the first try sees 1 and goes dead, the
         * second sees 0 and the third -1, and both go through normally.
         */
        final AtomicInteger failNext = new AtomicInteger();
        final Map<String, AtomicInteger> tries = new ConcurrentHashMap<String, AtomicInteger>();
        final Proxy nowhere;

        DeadRoutes(String... deadHosts) throws IOException {
            this.deadHosts = Arrays.asList(deadHosts);
            // Binding port 0 picks a free loopback port, and closing it at once leaves a port with
            // nothing listening, so connections through this proxy are refused.
            ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            closed.close();
            nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed.getLocalPort()));
            // Replaces the default for the whole JVM until restoreProxy runs after the test.
            ProxySelector.setDefault(this);
        }

        @Override
        public List<Proxy> select(URI uri) {
            // The try is counted before the routing choice, so dead tries are counted too; a host
            // never seen gets its counter created here.
            tries.putIfAbsent(uri.getHost(), new AtomicInteger());
            tries.get(uri.getHost()).incrementAndGet();
            // getAndDecrement is evaluated first in the condition, so failNext drops on every
            // call, even for tries to dead hosts.
            if (failNext.getAndDecrement() > 0 || deadHosts.contains(uri.getHost())) {
                return Collections.singletonList(nowhere);
            }
            return standin.select(uri);
        }

        int tries(String host) {
            AtomicInteger count = tries.get(host);
            // Returns 0 for a host that was never selected.
            return count == null ? 0 : count.get();
        }

        /**
         * Does nothing; each failed try is already counted in select.
         */
        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    }

    /**
     * Taken when the test instance is built, before any DeadRoutes exists, so restoreProxy brings
     * back the untouched selector.
     */
    private final ProxySelector original = ProxySelector.getDefault();

    @After
    public void restoreProxy() {
        ProxySelector.setDefault(original);
    }

    /**
     * Reads an app string resource, so expected messages follow the resources rather than fixed
     * text.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String host(String url) {
        return URI.create(url).getHost();
    }

    /**
     * Polls until an outcome is set, then returns it.
     */
    private static String awaitOutcome(final AtomicReference<String> outcome) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return outcome.get() != null;
            }
        });
        return outcome.get();
    }

    @Test
    public void signedEncryptedLoginReachesTheStandinAndItsAnswerTheResponse() throws Exception {
        startInitedHost();
        // addAccount returns the user id the login must report.
        String userId = StandinServer.addAccount("netuser1", "secret1", null);
        Login login = new Login("netuser1", "secret1");
        login.connect();
        assertEquals("ok " + userId, awaitOutcome(login.outcome));
        // The login request address uses https.
        assertEquals("https", URI.create(login.getRequestAddress()).getScheme());

        // the progress dialog showed the login text and is gone
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && !dialog.isShowing();
            }
        });
        // The latest dialog is the login's progress dialog, already dismissed; its text view shows
        // the login loading string.
        TextView progress = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.progress_dialog_text);
        assertEquals(text(R.string.garnetix_network_loading_login), progress.getText().toString());

        // what was sent: Base64 of AES({"sign": md5(data + app key), "data": URL-encoded JSON})
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Decrypting parameter "a" with the SDK's own AES key in ECB mode with PKCS5 padding
        // recovers the envelope that was posted.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(EncryptUtil.AES_KEY, "AES"));
        byte[] plain = cipher.doFinal(Base64.decode(login.getParamMap().get("a"), Base64.DEFAULT));
        JSONObject envelope = new JSONObject(new String(plain, StandardCharsets.UTF_8));
        String data = envelope.getString("data");
        String appKey = GarnetixController.getInstance().getAppKey();
        // The sign is md5 over the URL-encoded data string followed by the app key.
        assertEquals(AccountController.md5(data + appKey), envelope.getString("sign"));
        JSONObject params = new JSONObject(URLDecoder.decode(data, "UTF-8"));
        assertEquals("netuser1", params.getString("username"));
        // The password is sent as its md5, not as plain text.
        assertEquals(AccountController.md5("secret1"), params.getString("password"));
        assertEquals(GarnetixController.getInstance().getAppId(), params.getString("app_id"));

        // pingback/open is signed the same way but left as plain JSON (its request adds to it)
        Map<String, String> open = new HashMap<String, String>();
        open.put("udid", "u1");
        // buildSignedParams for the open URL returns the envelope as JSON text whose data is
        // plain, unencoded JSON.
        JSONObject openEnvelope = new JSONObject(AccountController.buildSignedParams(
                AccountController.getBaseUrl() + "/api/pingback/open", open));
        String openData = openEnvelope.getString("data");
        assertEquals("u1", new JSONObject(openData).getString("udid"));
        // The sign is still computed over the URL-encoded form of data, so both envelopes follow
        // one signing rule.
        assertEquals(AccountController.md5(URLEncoder.encode(openData, "UTF-8") + appKey),
                openEnvelope.getString("sign"));
    }

    @Test
    public void pingbackOpenAndUpdateOrderFallBackFromPostToGet() throws Exception {
        RecordingHost game = startInitedHost();
        DeadRoutes routes = new DeadRoutes();
        int opens = StandinServer.pingbacks("open").size();
        PingbackOpenRequest open = new PingbackOpenRequest(game, null, 0);
        // Only the first try fails; the try after it must go through and be a GET.
        routes.failNext.set(1);
        open.send();
        assertEquals("GET", open.request.getRequestMethod());
        // The server recorded one more open pingback, so the fallback GET was accepted.
        assertEquals(opens + 1, StandinServer.pingbacks("open").size());

        final AtomicReference<String> outcome = new AtomicReference<String>();
        UpdateOrderRequest update = new UpdateOrderRequest("GX-none", UpdateOrderRequest.CANCEL) {
            @Override
            protected void onUpdateOrderSuccess(JSONObject responseData) {
                outcome.set("ok");
            }

            @Override
            protected void onUpdateOrderFailed(int statusCode, String errorMsg) {
                outcome.set(statusCode + " " + errorMsg);
            }
        };
        // Again only the first try fails, so the order update must also reach the server as a GET.
        routes.failNext.set(1);
        update.connect();
        // the stand-in read the signed GET and answered: the order is unknown
        assertEquals("-19032 " + text(R.string.garnetix_pay_orderid_not_exists) + " (-19032)",
                awaitOutcome(outcome));
        assertEquals("GET", update.getRequestMethod());
    }

    @Test
    public void failedTriesAreRetriedThenTheBackupHostIsUsed() throws Exception {
        startInitedHost();
        String userId = StandinServer.addAccount("netuser2", "secret2", null);
        // Reset so the final assertion shows that this login is what switched hosts.
        EngineConfig.hostSwitched = false;
        String main = host(AccountController.getBaseUrl());
        String backup = host(AccountController.getBackupBaseUrl());
        // Only the main host is dead; the backup host routes normally.
        DeadRoutes routes = new DeadRoutes(main);
        Login login = new Login("netuser2", "secret2");
        login.connect();
        assertEquals("ok " + userId, awaitOutcome(login.outcome));
        // first try and three retries on the main host, then the backup host answers
        assertEquals(4, routes.tries(main));
        assertEquals(1, routes.tries(backup));
        // The request address now points at the backup host, and the method stays POST because a
        // host switch does not change it.
        assertEquals(backup, host(login.getRequestAddress()));
        assertEquals("POST", login.getRequestMethod());
        assertTrue(EngineConfig.hostSwitched);
    }

    @Test
    public void unreachableOrOfflineRequestsEndInNetworkCodes() throws Exception {
        startInitedHost();
        String main = host(AccountController.getBaseUrl());
        String backup = host(AccountController.getBackupBaseUrl());
        // Both hosts are dead, so no try can connect.
        DeadRoutes routes = new DeadRoutes(main, backup);
        Login unreachable = new Login("netuser3", "secret3");
        unreachable.connect();
        // Running out of tries on both hosts ends in code 4 with the unknown-error message.
        assertEquals("4 " + text(R.string.garnetix_network_unknown_error) + " (4)",
                awaitOutcome(unreachable.outcome));
        // each round: first try, three retries, three tries on the backup host; one more round
        assertEquals(4, routes.tries(main));
        // The totals 4 on main and 10 on backup sum to 14, the figure the offline check compares
        // against later.
        assertEquals(10, routes.tries(backup));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device looks offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Login offline = new Login("netuser3", "secret3");
        offline.connect();
        assertEquals("1 " + text(R.string.garnetix_network_not_available) + " (1)",
                awaitOutcome(offline.outcome));
        // The sum is still 14, so the offline login made no tries and failed with code 1 before
        // connecting.
        assertEquals(14, routes.tries(main) + routes.tries(backup));
    }

    @Test
    public void successAnswersLackingAFieldEndInTheFailureCallbacks() throws Exception {
        startInitedHost();
        // code 0, but no login_token, username, password or extra_data
        Response.Result partial = new Response.Result(0, new JSONObject().put("user_id", "7").put("display_name", "N"));
        String unknown = text(R.string.garnetix_network_unknown_error) + " (0)";
        Login login = new Login("netuser5", "secret5");
        // Feeding the Result straight to the response handler skips the network, so only the
        // handling of a code-0 answer that lacks fields is tested.
        login.getResponse().onResponse(partial);
        // The Login reports code 0 with the unknown-error message, followed by "(0)".
        assertEquals("0 " + unknown, login.outcome.get());

        final List<String> outcomes = new ArrayList<String>();
        new GuestLoginRequest() {
            @Override
            protected void onGuestLoginSuccess(String guestUsername, String guestPassword, String userId,
                                               String userName, String loginToken, String accountType, String extraData) {
                outcomes.add("guest ok");
            }

            @Override
            protected void onGuestLoginFailed(String errorMsg) {
                outcomes.add("guest " + errorMsg);
            }
        }.getResponse().onResponse(partial);
        new GuestUpgradeRequest("netuser5", "secret5", "n5@example.com", "token", "7") {
            @Override
            protected void onGuestUpgradeSuccess(String username, String password, String userId, String userName,
                                                 String loginToken, String accountType, String extraData) {
                outcomes.add("upgrade ok");
            }

            @Override
            protected void onGuestUpgradeFailed(String errormsg) {
                outcomes.add("upgrade " + errormsg);
            }
        }.getResponse().onResponse(partial);
        new LoginWithTokenRequest("7", "token") {
            @Override
            protected void onLoginWithTokenSuccess(String userId, String displayName, String loginToken,
                                                   String tp_name, String tp_uid, String userType, String extra_data) {
                outcomes.add("token ok");
            }

            @Override
            protected void onLoginWithTokenFailed() {
                outcomes.add("token failed");
            }
        }.getResponse().onResponse(partial);
        // Guest login and guest upgrade report the unknown-error message, while token login's
        // failure callback takes no message.
        assertEquals(Arrays.asList("guest " + unknown, "upgrade " + unknown, "token failed"), outcomes);
    }

    @Test
    public void refusedRequestsReportTheMessageOfTheirCode() {
        startInitedHost();
        StandinServer.addAccount("netuser4", "secret4", null);
        Login login = new Login("netuser4", "wrong44");
        login.connect();
        // A wrong password is refused with code -104 and its message.
        assertEquals("-104 " + text(R.string.garnetix_network_login_password_incorrect) + " (-104)",
                awaitOutcome(login.outcome));

        // The message for -28003 carries no code suffix. The others append the code in
        // parentheses, and an unlisted code such as 12345 falls back to the unknown-error message.
        assertEquals(text(R.string.garnetix_tp_number_already_bind), AccountController.getErrorMessage(-28003));
        assertEquals(text(R.string.garnetix_unauthorized_access) + " (-8)", AccountController.getErrorMessage(-8));
        assertEquals(text(R.string.garnetix_token_invalid) + " (-16)", AccountController.getErrorMessage(-16));
        assertEquals(text(R.string.garnetix_network_timed_out) + " (2)", AccountController.getErrorMessage(2));
        assertEquals(text(R.string.garnetix_network_unknown_error) + " (12345)", AccountController.getErrorMessage(12345));
    }
}
