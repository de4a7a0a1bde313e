/*
 * Shows a payment page in a WebView for the order id from the launching intent and reports the
 * outcome on the controller's event bus. onCreate builds the page URL from the debug flag, the
 * configured domain and the order id. A WebViewClient then watches for custom-scheme URLs that
 * mean return, success or failure. Every exit path in this class posts at most one PaymentEvent,
 * guarded by paymentPending, then clears the static pendingRequest and finishes.
 */
package com.garnetix.ui.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnetix.R;
import com.garnetix.engine.controller.EngineConfig;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.PaymentEvent;
import com.garnetix.manager.PaymentManager;
import com.garnetix.utils.Logger;

@SuppressLint("SetJavaScriptEnabled")
public class PaymentActivity extends Activity {

    /**
     * Static hand-off from the code that starts this activity. onCreate reads it once for the
     * product id, and every exit path in this class sets it to null.
     */
    public static PaymentManager.PaymentRequest pendingRequest;
    String orderId;
    String productId;
    private WebView webView;
    /**
     * True from onCreate until the first event is posted. Each posting path clears it first, so a
     * later URL, load error or back press cannot post a second event.
     */
    boolean paymentPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.paymentPending = true;

        setContentView(R.layout.garnetix_payment_view);

        webView = (WebView) findViewById(R.id.garnetix_payment_webview);

        findViewById(R.id.garnetix_payment_closebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToApp();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int dpi = metrics.densityDpi;
        // Initial zoom follows screen density: 320 dpi and above gets 150 percent, 240 to 319 gets
        // 100, and anything lower gets 75. For example, a 480 dpi device starts at 150.
        if (dpi >= 320)
            webView.setInitialScale(150);
        else if (dpi >= 240)
            webView.setInitialScale(100);
        else
            webView.setInitialScale(75);


        webView.setFocusable(true);
        webView.requestFocus();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always returns true, so this client takes over all navigation. Recognised scheme
                // URLs end the activity, and any other URL, including an empty one, is loaded back
                // into the same WebView by hand.
                boolean handled = false;
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("movgasdk://back_to_app")) {
                        backToApp();
                        handled = true;
                    }
                    else if (url.startsWith("movgasdk://pay_success")) {
                        if(paymentPending){

                            paymentPending =false;
                            // Success posts code 0 with the order and product ids. The failure and
                            // error paths post code 3 and backToApp posts 1, all with null ids.
                            GarnetixController.getInstance().getEventBus().post(new PaymentEvent(0, orderId, productId));
                        }

                        PaymentActivity.pendingRequest = null;
                        PaymentActivity.this.finish();
                        handled = true;
                    }
                    else if (url.startsWith("movgasdk://pay_fail")) {
                        if(paymentPending){

                            paymentPending =false;
                            GarnetixController.getInstance().getEventBus().post(new PaymentEvent(3,null,null));
                        }
                        PaymentActivity.pendingRequest = null;
                        PaymentActivity.this.finish();
                        handled = true;
                    }
                }
                if (!handled) {
                    view.loadUrl(url);
                }
                return true;
            }

            // Any load error reported here is handled like the failure URL: it logs the details,
            // posts code 3 if nothing was posted yet, and closes.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.logError("onReceivedError");
                Logger.logError("errorCode = " + errorCode);
                Logger.logError("description = " + description);
                Logger.logError("failingUrl = " + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
                if(paymentPending){

                    paymentPending =false;
                    GarnetixController.getInstance().getEventBus().post(new PaymentEvent(3,null,null));
                }
                PaymentActivity.pendingRequest = null;
                PaymentActivity.this.finish();
            }
        });

        orderId = getIntent().getStringExtra("order_id");
        productId = PaymentActivity.pendingRequest == null ? null : PaymentActivity.pendingRequest.getProductId();
        webView.setVisibility(View.VISIBLE);

        String baseurl = GarnetixController.debugMode ? "https://test." : "https://pay.";
        baseurl += EngineConfig.domain;

        String brandApi = baseurl + "/mobile/pay/select?sid=";

        // orderId is appended as the sid query value; a missing extra gives the literal text null
        // through string concatenation.
        webView.loadUrl(brandApi + orderId);
    }

    /**
     * Shared by the close button and the back key. It posts code 1 only if no outcome was reported
     * yet, then clears the hand-off and finishes.
     */
    final void backToApp() {
        if (this.paymentPending) {
            this.paymentPending = false;
            GarnetixController.getInstance().getEventBus().post(new PaymentEvent(1, null, null));
        }
        PaymentActivity.pendingRequest = null;
        PaymentActivity.this.finish();
    }

    @Override
    public void onBackPressed() {
        backToApp();
    }

}
