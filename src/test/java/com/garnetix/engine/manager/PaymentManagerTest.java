/*
 * Exercises the payment flow from a game's requestPay call, through the PaymentActivity web page,
 * to the game's PaymentHandler, with StandinServer holding the order's status. Each test starts an
 * initialized host from HostTestSupport and usually signs in as guest. It then drives the page's
 * WebViewClient with redirect URLs or the back button and checks which PaymentEvent code the
 * RecordingPaymentHandler received. The tests also check that the page finishes and that the
 * static PaymentActivity.pendingRequest is cleared. A page recreated from its intent alone must
 * still load the order's pay URL, and a refused order must reach the handler as FAILED without
 * starting any activity.
 */
package com.garnetix.engine.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.garnetix.R;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.PaymentEvent;
import com.garnetix.event.handler.PaymentHandler;
import com.garnetix.manager.PaymentManager;
import com.garnetix.testing.HostTestSupport;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.garnetix.ui.payment.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandinServer;

/**
 * Relies on HostTestSupport for startInitedHost, loginAsGuest, launchStarted, RecordingHost and
 * await, which these tests combine with Robolectric shadows.
 */
public class PaymentManagerTest extends HostTestSupport {

    /** The game's payment handler: records the PaymentEvent codes it is handed. */
    public static final class RecordingPaymentHandler extends PaymentHandler {
        /**
         * A copy-on-write list lets awaitCode poll it while callbacks add to it. Its order keeps
         * the first result at index 0, and its size counts how many results were delivered.
         */
        public final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
        /**
         * Volatile so the event set in onPaymentSuccess is visible to the test thread; it stays
         * null for every other outcome.
         */
        public volatile PaymentEvent success;

        @Override
        protected void onPaymentSuccess(PaymentEvent event) {
            // The event is stored before the code is added, so once awaitCode sees SUCCESS the
            // success field is already set.
            success = event;
            codes.add(PaymentEvent.SUCCESS);
        }

        @Override
        protected void onUserCancel() {
            codes.add(PaymentEvent.USER_CANCEL);
        }

        @Override
        protected void onUserTokenUnavailable() {
            codes.add(PaymentEvent.USER_TOKEN_UNAVAILABLE);
        }

        @Override
        protected void onPaymentFailed() {
            codes.add(PaymentEvent.FAILED);
        }

        @Override
        protected void onServerError() {
            codes.add(PaymentEvent.SERVER_ERROR);
        }

        /** Waits for the first code and returns it. */
        public int awaitCode() {
            // Returns as soon as any code arrives, so later codes are not seen here; tests that
            // need exactly one result also check codes.size().
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !codes.isEmpty();
                }
            });
            return codes.get(0);
        }
    }

    /**
     * Every test uses this same request and varies only the product id, which comes back through
     * the handler, e.g. "gem100" in handler.success.getProductId().
     */
    public static PaymentManager.PaymentRequest request(String productId) {
        return new PaymentManager.PaymentRequest().setProductId(productId).setProductName("Gems")
                .setCurrency("USD").setAmount(4.99f).setServerId("s1").setGameUserId("g1")
                .setGameUsername("hero");
    }

    /** Guest login from the choose-login screen, as a new player does; waits for the SDK session. */
    private PaymentActivity openPayPage(RecordingHost host, RecordingPaymentHandler handler) {
        // Starts the pay flow and returns the PaymentActivity that the host was asked to start, as
        // brought up by launchStarted.
        GarnetixPlatform.getInstance().getPaymentManager().requestPay(host, request("gem100"), handler);
        return launchStarted(host, PaymentActivity.class);
    }

    private static WebViewClient client(PaymentActivity page) {
        // Reads the WebViewClient installed on the pay page's WebView through its Robolectric
        // shadow, so tests can hand it URLs as if the page had navigated to them.
        return shadowOf((WebView) page.findViewById(R.id.garnetix_payment_webview)).getWebViewClient();
    }

    @Test
    public void webPayConfirmedOnThePayPageReachesTheHandlerAsSuccess() throws Exception {
        RecordingHost host = startInitedHost();
        loginAsGuest(host);
        RecordingPaymentHandler handler = new RecordingPaymentHandler();
        PaymentActivity page = openPayPage(host, handler);
        // The order id travels in the activity's "order_id" extra; both the pay URL and the
        // server-side status are keyed by it.
        String orderId = page.getIntent().getStringExtra("order_id");
        WebView webView = (WebView) page.findViewById(R.id.garnetix_payment_webview);
        assertEquals("https://test.gamesdk.example/mobile/pay/select?sid=" + orderId,
                shadowOf(webView).getLastLoadedUrl());
        // Before confirmation the server holds the order as "created".
        assertEquals("created", StandinServer.orderStatus(orderId));

        // the pay page's "Pay" link: the server marks the order paid and sends the app back
        HttpURLConnection confirm = (HttpURLConnection) new URL(StandinServer.baseUrl()
                + "/mobile/pay/confirm?sid=" + orderId).openConnection();
        // Redirects are not followed, so the 302's Location header can be handed to the page's
        // client as the URL the WebView would have been sent to.
        confirm.setInstanceFollowRedirects(false);
        assertEquals(302, confirm.getResponseCode());
        client(page).shouldOverrideUrlLoading(webView, confirm.getHeaderField("Location"));

        // Blocks until the first code arrives; the success event's fields are checked only after
        // that.
        assertEquals(PaymentEvent.SUCCESS, handler.awaitCode());
        assertEquals(orderId, handler.success.getOrderId());
        assertEquals("gem100", handler.success.getProductId());
        assertEquals("paid", StandinServer.orderStatus(orderId));
        // The page finishing and the static request being null show that the result was delivered
        // and the pending request released.
        assertTrue(page.isFinishing());
        assertNull(PaymentActivity.pendingRequest);
    }

    @Test
    public void payFailAndBackReachTheHandlerAsFailedAndCancelOnce() {
        RecordingHost host = startInitedHost();
        loginAsGuest(host);
        RecordingPaymentHandler failed = new RecordingPaymentHandler();
        PaymentActivity page = openPayPage(host, failed);
        WebView webView = (WebView) page.findViewById(R.id.garnetix_payment_webview);
        client(page).shouldOverrideUrlLoading(webView, "movgasdk://pay_fail");
        // a second answer of the same page is not another result
        client(page).shouldOverrideUrlLoading(webView, "movgasdk://pay_success");
        assertEquals(PaymentEvent.FAILED, failed.awaitCode());
        assertTrue(page.isFinishing());

        RecordingPaymentHandler cancelled = new RecordingPaymentHandler();
        // A second page with a fresh handler; pressing back must report USER_CANCEL.
        page = openPayPage(host, cancelled);
        page.onBackPressed();
        assertEquals(PaymentEvent.USER_CANCEL, cancelled.awaitCode());
        // Checked after the second flow, so a late extra delivery to the first handler would have
        // had time to show up.
        assertEquals(1, failed.codes.size());
        assertEquals(1, cancelled.codes.size());
        assertTrue(page.isFinishing());
    }

    @Test
    public void payPageRecreatedWithoutThePendingRequestShowsTheOrder() {
        startInitedHost();
        // after the process died the system recreates the page from its intent; the static request is gone
        PaymentActivity.pendingRequest = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra("order_id", "o1");
        // setup() runs the activity through create, start and resume, so the URL loaded while the
        // page is created is visible through the WebView's shadow.
        PaymentActivity page = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        assertEquals("https://test.gamesdk.example/mobile/pay/select?sid=o1",
                shadowOf((WebView) page.findViewById(R.id.garnetix_payment_webview)).getLastLoadedUrl());
    }

    @Test
    public void refusedOrderFailsWithoutAPayPage() {
        // nobody signed in: create_order is refused (bad token)
        RecordingHost host = startInitedHost();
        RecordingPaymentHandler handler = new RecordingPaymentHandler();
        // With no one signed in, requestPay itself must report FAILED.
        GarnetixPlatform.getInstance().getPaymentManager().requestPay(host, request("gem100"), handler);
        assertEquals(PaymentEvent.FAILED, handler.awaitCode());
        // No activity was started, so the pay page never opened.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
