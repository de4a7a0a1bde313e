/*
 * Stand-in for the game's plug-in framework host (not served anywhere): the IAP plug-ins' order-id
 * request to the game's server, and their results to the game.
 *
 * Order id (getPayOrderId):
 *   POST to the table's "r_order_url" (the developer info's r_order_url), form-encoded UTF-8, with
 *   every other entry of the table as a field; from formatPayRequestData: amount (total price as
 *   a float text, e.g. "18.0"), role_id, server_id, user_id (the game's user id from the login
 *   exchange), product_id, product_name, coin_num, product_type, product_count, ext (a field is
 *   left out when its value is null).
 *   Answer (handlerGetOrderIdDataFromServer):
 *     {"status":"ok","data":{"order_id":"..."}}
 *     {"status":"fail","msg":"..."} or anything else: no order id.
 */
package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import com.peltetra.Util.SdkHttpListener;

import java.util.Hashtable;

import org.json.JSONObject;

public final class IAPWrapper {

    private static final String LOG_TAG = "IAPWrapper";

    private IAPWrapper() {
    }

    public static Hashtable<String, String> formatPayRequestData(String amount, String roleId, String serverId,
            String userId, String productId, String productName, String coinNum, String productType,
            String productCount, String ext) {
        Hashtable<String, String> data = new Hashtable<String, String>();
        Wrapper.putIfSet(data, "amount", amount);
        Wrapper.putIfSet(data, "role_id", roleId);
        Wrapper.putIfSet(data, "server_id", serverId);
        Wrapper.putIfSet(data, "user_id", userId);
        Wrapper.putIfSet(data, "product_id", productId);
        Wrapper.putIfSet(data, "product_name", productName);
        Wrapper.putIfSet(data, "coin_num", coinNum);
        Wrapper.putIfSet(data, "product_type", productType);
        Wrapper.putIfSet(data, "product_count", productCount);
        Wrapper.putIfSet(data, "ext", ext);
        return data;
    }

    public static void getPayOrderId(Context context, Hashtable<String, String> info, SdkHttpListener listener) {
        Hashtable<String, String> params = new Hashtable<String, String>(info);
        String url = params.remove("r_order_url");
        Log.d(LOG_TAG, "getPayOrderId " + url);
        Wrapper.post(url, params, listener);
    }

    /**
     * Returns the order id the server answered, or null when it refused or answered something
     * else. The IAP plug-in reports the outcome itself, so callback is not called.
     */
    public static GetOrderIdCallbackDataInfo handlerGetOrderIdDataFromServer(String response, IPayCallback callback) {
        JSONObject data = Wrapper.answerData(response);
        return data == null ? null : new GetOrderIdCallbackDataInfo(data.optString("order_id"));
    }

    /**
     * Hands an IAP plug-in's result to the game's listener. Codes the plug-in sends: 0 paid,
     * 1 failed or cancelled, 3 no network, 4 missing product field, 5 init ok, 6 init failed or
     * not inited.
     */
    public static void onPayResult(InterfaceIAP plugin, int code, String msg) {
        Log.d(LOG_TAG, "onPayResult code=" + code + " msg=" + msg);
        PluginWrapper.deliverResult(plugin, code, msg);
    }
}
