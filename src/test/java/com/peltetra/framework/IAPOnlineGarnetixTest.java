/*
 * Drives IAPOnlineGarnetix.payForProduct as a game would and checks the result code the plug-in
 * reports. The codes are 0 for a paid order, 1 for a refused, cancelled or closed one, 3 when
 * offline, 4 when a field is missing and 6 before a successful init. A paying test finds the
 * PaymentActivity the plug-in launched and reads its order_id extra. It then fetches the pay pages
 * from StandinServer itself and takes the redirect's Location header. That URL goes to the
 * activity's WebViewClient, as if the page had navigated there. The shared results list is cleared
 * between steps, so each later count sees only new results.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.garnetix.R;
import com.garnetix.testing.HostTestSupport;
import com.garnetix.ui.origin.OriginalLoginActivity;
import com.garnetix.ui.payment.PaymentActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import standin.StandinServer;

/** The IAP plug-in's payForProduct as the game calls it. */
public class IAPOnlineGarnetixTest extends HostTestSupport {

    /**
     * Builds the fields the plug-in reads, with only price and count varying. A Hashtable holds no
     * null values, so a test makes a field missing by removing its key.
     */
    private static Hashtable<String, String> product(String price, String count) {
        Hashtable<String, String> info = new Hashtable<String, String>();
        info.put("Product_Id", "gem60");
        info.put("Product_Name", "Gems");
        info.put("Product_Price", price);
        info.put("Product_Count", count);
        info.put("Role_Id", "r1");
        info.put("Role_Name", "hero");
        info.put("Server_Id", "s1");
        info.put("Product_Type", "1");
        info.put("Coin_Num", "60");
        return info;
    }

    /** Clicks the guest button of the choose-login screen the host was asked to open. */
    /** The stand-in pay site's answer to the page's link, as the browser would fetch it. */
    private static HttpURLConnection payPage(String step, String orderId) throws Exception {
        // Gives baseUrl + "/mobile/pay/" + step + "?sid=" + orderId, for example
        // "/mobile/pay/select?sid=…" for the order page.
        HttpURLConnection page = (HttpURLConnection) new URL(StandinServer.baseUrl()
                + "/mobile/pay/" + step + "?sid=" + orderId).openConnection();
        // Redirects are not followed, so the test can read the 302 and its Location and hand that
        // URL to the WebView itself.
        page.setInstanceFollowRedirects(false);
        return page;
    }

    /**
     * Reads the whole body as UTF-8 and closes the stream even when the read throws.
     */
    private static String text(HttpURLConnection page) throws Exception {
        InputStream in = page.getInputStream();
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * Calls shouldOverrideUrlLoading on the client the activity installed, so the activity reacts
     * to the URL without any page being loaded.
     */
    private static void openUrl(PaymentActivity page, String url) {
        WebView webView = (WebView) page.findViewById(R.id.garnetix_payment_webview);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void payBeforeLoginLogsInAndPaysTheGameOrderOnThePayPage() throws Exception {
        // The game pays before anyone logs in, so the plug-in first opens the login choice;
        // choosing guest leads on to the pay page.
        RecordingHost host = startInitedHost();
        host.iap.payForProduct(product("6", "3"));
        chooseGuest(host);
        PaymentActivity page = launchStarted(host, PaymentActivity.class);
        String orderId = page.getIntent().getStringExtra("order_id");
        // price times count, in the plug-in's currency
        assertTrue(text(payPage("select", orderId)).contains(": 18.00 EUR (created)"));
        // The plug-in's order id is "G" followed by the logged-in user's id.
        assertTrue(host.iap.getOrderId().startsWith("G" + GarnetixWrapper.getUserID()));

        HttpURLConnection confirm = payPage("confirm", orderId);
        // Confirming answers with a redirect whose target tells the activity the payment
        // succeeded.
        assertEquals(302, confirm.getResponseCode());
        openUrl(page, confirm.getHeaderField("Location"));
        awaitResult(host.iap, 0);
        assertEquals("paid", StandinServer.orderStatus(orderId));
        assertTrue(page.isFinishing());
    }

    @Test
    public void refusedOrderFailedPayAndClosedPageAnswerOne() throws Exception {
        RecordingHost host = startInitedHost();
        // Logs in as guest first, so the later payments skip the login step; the user plug-in
        // reports code 2 for the login.
        host.user.login();
        chooseGuest(host);
        awaitResult(host.user, 2);

        // the game's server refuses an order of no value: no pay page
        host.iap.payForProduct(product("0", "1"));
        awaitResult(host.iap, 1);
        // A refused order reports code 1 and starts no activity.
        assertNull(shadowOf(host).getNextStartedActivity());

        // a count below one is charged as one unit; the pay page fails
        results.clear();
        host.iap.payForProduct(product("6", "0"));
        PaymentActivity page = launchStarted(host, PaymentActivity.class);
        String orderId = page.getIntent().getStringExtra("order_id");
        // A count of 0 is charged as one unit: 6 × 1 gives 6.00.
        assertTrue(text(payPage("select", orderId)).contains(": 6.00 EUR (created)"));
        HttpURLConnection cancel = payPage("cancel", orderId);
        assertEquals(302, cancel.getResponseCode());
        openUrl(page, cancel.getHeaderField("Location"));
        awaitResult(host.iap, 1);
        assertEquals("cancelled", StandinServer.orderStatus(orderId));

        // the page's close button
        results.clear();
        host.iap.payForProduct(product("6", "1"));
        page = launchStarted(host, PaymentActivity.class);
        page.findViewById(R.id.garnetix_payment_closebtn).performClick();
        awaitResult(host.iap, 1);
        assertTrue(page.isFinishing());
        // Closing the page reports exactly one result, with code 1.
        assertEquals(1, results.size());
    }

    @Test
    public void noNetworkAnswersThreeAndAMissingFieldFour() {
        RecordingHost host = startInitedHost();
        ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before it is cleared to null, so it can be restored for the
        // second half.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.iap.payForProduct(product("6", "1"));
        // Offline, the plug-in reports 3 without opening a page, even before any login.
        awaitResult(host.iap, 3);
        assertNull(shadowOf(host).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        host.user.login();
        chooseGuest(host);
        awaitResult(host.user, 2);
        Hashtable<String, String> info = product("6", "1");
        // Removing Role_Name alone is enough for the plug-in to report 4.
        info.remove("Role_Name");
        host.iap.payForProduct(info);
        awaitResult(host.iap, 4);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void payBeforeASuccessfulInitAnswersSix() {
        // the server refuses every signed request, so the SDK's init fails
        RecordingHost host = startHostWithFailedInit();
        results.clear();
        // the host makes no other plug-in after a failed init; a game may still make this one
        IAPOnlineGarnetix iap = new IAPOnlineGarnetix(host);
        iap.payForProduct(product("6", "1"));
        // The message is compared as the exact text the plug-in reports.
        assertEquals("inited fialed!", awaitResult(iap, 6).msg);
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
