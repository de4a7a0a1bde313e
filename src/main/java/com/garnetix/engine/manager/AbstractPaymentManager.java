package com.garnetix.engine.manager;

import android.app.Activity;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.PaymentEvent;
import com.garnetix.event.handler.PaymentHandler;
import com.garnetix.manager.PaymentManager;

import java.lang.ref.SoftReference;

/**
 * requestPay registers the handler on the event bus, keeps the caller's activity and runs doPay.
 * The outcome reaches the handler as a PaymentEvent posted by the notify* methods.
 */
public abstract class AbstractPaymentManager implements PaymentManager {

    private SoftReference<Activity> activityRef;

    @Override
    public void requestPay(Activity activity, PaymentManager.PaymentRequest request, PaymentHandler handler) {
        if (handler != null) {
            GarnetixController.getInstance().getEventBus().register(handler);
        }
        activityRef = new SoftReference<Activity>(activity);
        doPay(request);
    }

    protected abstract void doPay(PaymentManager.PaymentRequest request);

    /**
     * @return the activity of the latest payment request, or null when it is gone
     */
    protected Activity getActivityContext() {
        return activityRef == null ? null : activityRef.get();
    }

    protected void notifyPaySuccess(String orderId, String productId) {
        GarnetixController.getInstance().getEventBus().post(new PaymentEvent(PaymentEvent.SUCCESS, orderId, productId));
    }

    protected void notifyPayFailed() {
        GarnetixController.getInstance().getEventBus().post(new PaymentEvent(PaymentEvent.FAILED, null, null));
    }

    protected void notifyCancelPay() {
        GarnetixController.getInstance().getEventBus().post(new PaymentEvent(PaymentEvent.USER_CANCEL, null, null));
    }

    protected void notifyUserTokenUnavailable() {
        GarnetixController.getInstance().getEventBus().post(new PaymentEvent(PaymentEvent.USER_TOKEN_UNAVAILABLE, null, null));
    }
}
