/*
 * Assembles a create-order request from a PaymentRequest and the signed-in account, sends it to
 * the pay endpoint, and reports either the server's order id or a failure code through two
 * abstract callbacks. The constructor does all the setup. The two fields keep the payment type and
 * request for subclasses to use when the response arrives.
 */
package com.garnetix.network;

import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.controller.AccountController;
import com.garnetix.entity.User;
import com.garnetix.manager.PaymentManager.PaymentRequest;
import com.garnetix.utils.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CreateOrderRequest extends GarnetixRequest {

    protected PaymentRequest paymentRequest;
    protected String paymentType;

    public CreateOrderRequest(String paymentType, PaymentRequest paymentRequest) {
        this.paymentType = paymentType;
        this.paymentRequest = paymentRequest;
        setRequestAddress(AccountController.getBaseUrl() + "/api/pay/create_order");

        addParam("product_id", paymentRequest.getProductId());
        addParam("product_name", paymentRequest.getProductName());
        addParam("product_description", paymentRequest.getProductDescription());
        addParam("currency", paymentRequest.getCurrency());
        // formatFloat always writes two decimals with a dot, e.g. 0.5f becomes "0.50" and 1234.5f
        // becomes "1234.50", whatever the device locale is.
        addParam("amount", formatFloat(paymentRequest.getAmount()));
        addParam("game_coin_amount", formatFloat(paymentRequest.getGameCoinAmount()));
        addParam("count", String.valueOf(paymentRequest.getCount()));
        addParam("server_id", paymentRequest.getServerId());
        addParam("game_user_id", paymentRequest.getGameUserId());
        addParam("game_user_name", paymentRequest.getGameUsername());

        // extraMap is read by reflection through its declared field name. If the field is missing,
        // not a HashMap or unreadable, the exception is logged and the order is still created
        // without extra_data.
        try {
            Field field = PaymentRequest.class.getDeclaredField("extraMap");
            field.setAccessible(true);
            HashMap<String, String> map = (HashMap<String, String>) field.get(paymentRequest);
            if (map != null) {
                addParam("extra_data", new JSONObject(map).toString());
            }
        } catch (Exception e) {
            Logger.logWarnTagged("CreateOrderRequest", "Cannot get extraMap field.");
            Logger.logException(e);
        }
        if (paymentRequest.getGameExtra() != null) {
            addParam("game_extra", paymentRequest.getGameExtra());
        }
        addParam("payment_type", paymentType);
        User user = GarnetixController.getInstance().getAccountController().currentUser;
        // Without a signed-in user the id "-1" is sent; the login token is sent as the account
        // controller holds it.
        addParam("user_id", user == null ? "-1" : user.getUserId());
        addParam("login_token", GarnetixController.getInstance().getAccountController().token);

        this.setResponse(new Response() {
            @Override
            public void onResponse(Result result) {
                int ret = result.getCode();
                // A code of 0 still falls through to onCreateOrderFailed, with code 0, when
                // garnetix_order_id is missing. extra_data is optional and arrives as null when
                // absent.
                if (ret == 0) {
                    JSONObject resultData = result.getData();
                    try {
                        String orderId = resultData.getString("garnetix_order_id");
                        JSONObject extra_data = resultData.optJSONObject("extra_data");
                        onCreateOrderSuccess(orderId, extra_data);
                        return;
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }
                }
                onCreateOrderFailed(result.getCode(), AccountController.getErrorMessage(result.getCode()));
            }
        });
    }

    protected abstract void onCreateOrderSuccess(String orderId, JSONObject extraData);

    protected abstract void onCreateOrderFailed(int code, String errorMsg);

    private String formatFloat(float value) {
        return String.format(Locale.US, "%.2f", value);
    }

}
