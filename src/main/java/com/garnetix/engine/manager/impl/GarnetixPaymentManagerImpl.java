/*
 * Pays by first creating a server order through CreateOrderRequest on the "sdkpay" channel, then
 * opening PaymentActivity for that order. On success the request is handed over in the static
 * PaymentActivity.pendingRequest and the order id travels as the "order_id" intent extra. On
 * failure the base class's notifyPayFailed reports it.
 */
package com.garnetix.engine.manager.impl;

import android.content.Intent;

import com.garnetix.engine.manager.AbstractPaymentManager;
import com.garnetix.manager.PaymentManager;
import com.garnetix.network.CreateOrderRequest;
import com.garnetix.ui.payment.PaymentActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class GarnetixPaymentManagerImpl extends AbstractPaymentManager {

    @Override
    protected void doPay(final PaymentManager.PaymentRequest paymentRequest) {
        final GarnetixPaymentManagerImpl paymentManager = this;
        new CreateOrderRequest("sdkpay", paymentRequest) {
            @Override
			protected final void onCreateOrderSuccess(String orderId, JSONObject data) {
            	// The intent carries only the order id, so the request itself goes through this
            	// static field, which the next successful order overwrites.
            	PaymentActivity.pendingRequest = paymentRequest;
                Intent intent = new Intent(paymentManager.getActivityContext(), PaymentActivity.class);
                intent.putExtra("order_id", orderId);
                paymentManager.getActivityContext().startActivity(intent);
            }
            
            @Override
			protected final void onCreateOrderFailed(int errorCode, String message) {
                paymentManager.notifyPayFailed();
            }
        }.connect();
    }

	@Override
	public String getPriceByProductId(ArrayList<String> productid) {
		return null;
	}
}
