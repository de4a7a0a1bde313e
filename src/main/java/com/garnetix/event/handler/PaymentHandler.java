/*
 * Turns a PaymentEvent into one of five callbacks: onPayment switches on the result code,
 * dismisses the controller's progress and calls the matching abstract method. As a
 * OnceEventHandler it handles a single event, so each requestPay needs a new handler.
 */
package com.garnetix.event.handler;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.Handle;
import com.garnetix.event.PaymentEvent;

public abstract class PaymentHandler implements OnceEventHandler {

    /**
     * Private, so subclasses cannot change the dispatch; EventManager calls it through the
     * annotation.
     */
    @Handle(PaymentEvent.class)
    private void onPayment(PaymentEvent event) {
        // A result code outside these five calls nothing and leaves the progress shown.
        switch (event.getResult()) {
            case PaymentEvent.SUCCESS:
                GarnetixController.getInstance().requestDismissProgress();
                // The whole event is passed so that the order id and product id given to
                // notifyPaySuccess reach the game.
                onPaymentSuccess(event);
                break;
            case PaymentEvent.USER_CANCEL:
                GarnetixController.getInstance().requestDismissProgress();
                onUserCancel();
                break;
            case PaymentEvent.USER_TOKEN_UNAVAILABLE:
                GarnetixController.getInstance().requestDismissProgress();
                onUserTokenUnavailable();
                break;
            case PaymentEvent.FAILED:
                GarnetixController.getInstance().requestDismissProgress();
                onPaymentFailed();
                break;
            case PaymentEvent.SERVER_ERROR:
                GarnetixController.getInstance().requestDismissProgress();
                onServerError();
                break;
        }
    }

    protected abstract void onPaymentSuccess(PaymentEvent event);

    protected abstract void onUserCancel();

    protected abstract void onUserTokenUnavailable();

    protected abstract void onPaymentFailed();

    protected abstract void onServerError();

}
