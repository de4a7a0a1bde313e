/*
 * Tests GooglePaymentManagerImpl against an in-process IInAppBillingService that the shadow
 * application returns when the manager binds Play's billing component. A payment runs through
 * requestPay, a buy intent whose payload is the server order id, the purchase screen launched with
 * request code 777, and callOnActivityResult with the purchase JSON. The manager then tells the
 * handler, checks the order with the server and consumes the token once the server has answered,
 * whether it marks the order paid or refuses it. Tests cover a missing billing service, offline
 * verification with a retry, and a cancelled purchase.
 */
package com.garnetix.engine.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.android.vending.billing.IInAppBillingService;
import com.garnetix.engine.manager.PaymentManagerTest;
import com.garnetix.engine.manager.PaymentManagerTest.RecordingPaymentHandler;
import com.garnetix.event.PaymentEvent;
import com.garnetix.testing.HostTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandinServer;

public class GooglePaymentManagerImplTest extends HostTestSupport {

    /**
     * The request code the manager must use to launch the purchase screen; callOnActivityResult
     * replays the result under it.
     */
    private static final int PURCHASE_REQUEST = 777;

    /** The Play Store's billing service in this process: a buy intent for any product; owned purchases until consumed. */
    static final class TestBillingService extends IInAppBillingService.Stub {
        /**
         * Payloads of each buy request, consumed tokens, and purchase JSON strings still owned;
         * copy-on-write so await can poll them while the manager's calls append.
         */
        final List<String> payloads = new CopyOnWriteArrayList<String>();
        final List<String> consumed = new CopyOnWriteArrayList<String>();
        final List<String> owned = new CopyOnWriteArrayList<String>();

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            return new Bundle();
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            // Records the payload, which openPurchase reads as the order id, and answers code 0
            // with an immutable pending intent for a "play.buy" action that the host activity's
            // shadow records.
            payloads.add(payload);
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("play.buy"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuation) {
            // Lists every owned purchase with one "sig" signature each, so the data and signature
            // lists stay the same length; the item list gets its own copy of the data strings.
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            ArrayList<String> data = new ArrayList<String>(owned);
            ArrayList<String> signatures = new ArrayList<String>();
            for (int i = 0; i < data.size(); i++) {
                signatures.add("sig");
            }
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(data));
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String token) {
            // Removes each owned purchase whose JSON text contains the token, so a later
            // getPurchases no longer lists it; the copy-on-write iterator walks a snapshot, so
            // removing inside the loop does not disturb it.
            consumed.add(token);
            for (String purchase : owned) {
                if (purchase.contains(token)) {
                    owned.remove(purchase);
                }
            }
            return 0;
        }
    }

    private static String purchase(String orderId, String productId, String token) throws Exception {
        // Builds purchase JSON with the order id as developerPayload and purchaseState 0 for every
        // purchase.
        return new JSONObject().put("developerPayload", orderId).put("productId", productId)
                .put("purchaseToken", token).put("purchaseState", 0).toString();
    }

    /** Binds the service, builds the manager and lets the connection arrive. */
    private static GooglePaymentManagerImpl connectedManager(TestBillingService billing) {
        // Binding to Play's billing component returns this test service; idling the main looper
        // after construction runs the queued connection, so the returned manager is already
        // connected.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        GooglePaymentManagerImpl manager = new GooglePaymentManagerImpl();
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    /** Pays through Play up to the purchase screen; returns the order id given to Play. */
    private static String openPurchase(RecordingHost host, GooglePaymentManagerImpl manager,
            TestBillingService billing, RecordingPaymentHandler handler) {
        final ShadowActivity shadowHost = shadowOf(host);
        // Waits until the manager launches the buy intent through the host, checks its request
        // code, and returns the first recorded payload, so each billing service here serves one
        // purchase.
        manager.requestPay(host, PaymentManagerTest.request("gem100"), handler);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowHost.getLastIntentSenderRequest() != null;
            }
        });
        assertEquals(PURCHASE_REQUEST, shadowHost.getLastIntentSenderRequest().requestCode);
        return billing.payloads.get(0);
    }

    private static Callable<Boolean> consumed(final TestBillingService billing, final String token) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return billing.consumed.contains(token);
            }
        };
    }

    @Test
    public void withoutABillingServicePayingFails() {
        // Binding to the billing action fails, so the manager never connects; requestPay must
        // report FAILED and launch no purchase screen.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        RecordingHost host = startInitedHost();
        GooglePaymentManagerImpl manager = new GooglePaymentManagerImpl();
        shadowOf(Looper.getMainLooper()).idle();
        RecordingPaymentHandler handler = new RecordingPaymentHandler();
        manager.requestPay(host, PaymentManagerTest.request("gem100"), handler);
        assertEquals(PaymentEvent.FAILED, handler.awaitCode());
        assertNull(shadowOf(host).getLastIntentSenderRequest());
    }

    @Test
    public void purchaseIsVerifiedWithUpdateOrderAndConsumedRetryingWhileOffline() throws Exception {
        TestBillingService billing = new TestBillingService();
        // an earlier purchase of an order the server does not know: refused, so consumed at once
        billing.owned.add(purchase("GX-unknown", "gem100", "old-token"));
        RecordingHost host = startInitedHost();
        loginAsGuest(host);
        GooglePaymentManagerImpl manager = connectedManager(billing);
        // Soon after connecting, the manager handles the owned purchase and consumes its refused
        // token; await waits for that.
        await(consumed(billing, "old-token"));

        RecordingPaymentHandler handler = new RecordingPaymentHandler();
        String orderId = openPurchase(host, manager, billing, handler);
        // Opening the purchase created the order on the server, still unpaid.
        assertEquals("created", StandinServer.orderStatus(orderId));

        ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Going offline before the result arrives makes verification fail. retryAt is five seconds
        // from now, and the assertion proves no main-looper task is yet scheduled that late, so a
        // task seen later at or past retryAt comes from the failed verification.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final long retryAt = SystemClock.uptimeMillis() + 5000;
        assertTrue(shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() < retryAt);
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase(orderId, "gem100", "new-token"))
                .putExtra("INAPP_DATA_SIGNATURE", "sig");
        shadowOf(host).callOnActivityResult(PURCHASE_REQUEST, Activity.RESULT_OK, result);
        // The handler hears success as soon as Play returns the purchase, before the server has
        // verified it.
        assertEquals(PaymentEvent.SUCCESS, handler.awaitCode());
        assertEquals(orderId, handler.success.getOrderId());
        assertEquals("gem100", handler.success.getProductId());

        // verification failed offline: a new try is scheduled five seconds on, nothing is consumed
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() >= retryAt;
            }
        });
        assertEquals("created", StandinServer.orderStatus(orderId));
        assertTrue(!billing.consumed.contains("new-token"));

        // Restoring the network and advancing the main looper five seconds runs the scheduled
        // retry; the server then marks the order paid and the new token is consumed.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(consumed(billing, "new-token"));
        assertEquals("paid", StandinServer.orderStatus(orderId));
    }

    @Test
    public void purchaseCancelledInPlayReachesTheHandlerAsCancel() throws Exception {
        TestBillingService billing = new TestBillingService();
        RecordingHost host = startInitedHost();
        loginAsGuest(host);
        GooglePaymentManagerImpl manager = connectedManager(billing);
        RecordingPaymentHandler handler = new RecordingPaymentHandler();
        String orderId = openPurchase(host, manager, billing, handler);
        // RESULT_CANCELED with no data must reach the handler as USER_CANCEL, leave the order
        // unpaid and consume nothing.
        shadowOf(host).callOnActivityResult(PURCHASE_REQUEST, Activity.RESULT_CANCELED, null);
        assertEquals(PaymentEvent.USER_CANCEL, handler.awaitCode());
        assertEquals("created", StandinServer.orderStatus(orderId));
        assertTrue(billing.consumed.isEmpty());
    }
}
