/*
 * Stand-in for the game's plug-in framework host (not served anywhere): the developer info the
 * game sets for its plug-ins, and the POST the wrappers send to the game's server.
 *
 * Developer info keys the plug-ins read:
 *   oauthLoginServer  URL of the game server's login exchange (UserWrapper.getAccessToken)
 *   r_order_url       URL of the game server's order-id service (IAPWrapper.getPayOrderId)
 *   r_nofify_url      URL the game server is notified on after a payment
 */
package com.peltetra.framework;

import android.util.Log;

import com.peltetra.Util.SdkHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Wrapper {

    private static final String LOG_TAG = "Wrapper";
    private static final int TIMEOUT_MS = 15000;

    private static Hashtable<String, String> sDeveloperInfo = new Hashtable<String, String>();

    private Wrapper() {
    }

    /** Set by the host before the plug-ins are created. */
    public static void setDeveloperInfo(Hashtable<String, String> developerInfo) {
        sDeveloperInfo = developerInfo;
    }

    public static Hashtable<String, String> getDeveloperInfo() {
        return sDeveloperInfo;
    }

    /**
     * One game server serves every SDK here, so the SDK's server name only goes to the log.
     */
    public static String getSDKParm_r_order_url(String sdkServerName) {
        String url = sDeveloperInfo.get("r_order_url");
        Log.d(LOG_TAG, "r_order_url for " + sdkServerName + ": " + url);
        return url;
    }

    public static String getSDKParm_r_nofify_url(String sdkServerName) {
        String url = sDeveloperInfo.get("r_nofify_url");
        Log.d(LOG_TAG, "r_nofify_url for " + sdkServerName + ": " + url);
        return url;
    }

    static void putIfSet(Hashtable<String, String> data, String key, String value) {
        if (value != null) {
            data.put(key, value);
        }
    }

    /**
     * The data object of the game server's answer {"status":"ok","data":{...}}, or null when it
     * refused (status "fail") or answered something else.
     */
    static JSONObject answerData(String response) {
        try {
            JSONObject answer = new JSONObject(response);
            if (!"ok".equals(answer.optString("status"))) {
                Log.w(LOG_TAG, "refused: " + answer.optString("msg"));
                return null;
            }
            return answer.optJSONObject("data");
        } catch (JSONException e) {
            Log.w(LOG_TAG, "answer is not JSON: " + response);
            return null;
        }
    }

    /**
     * Posts params (application/x-www-form-urlencoded, UTF-8) to url on a new thread. The body of
     * a 2xx answer goes to listener.onResponse, anything else to listener.onError, both on the
     * main thread.
     */
    static void post(final String url, final Map<String, String> params, final SdkHttpListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = send(url, params);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "POST " + url + " failed", e);
                }
                final String response = body;
                PluginWrapper.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response == null) {
                            listener.onError();
                        } else {
                            listener.onResponse(response);
                        }
                    }
                });
            }
        }, "framework-http").start();
    }

    /** Returns the answer's body, or null when the server answered with an error status. */
    private static String send(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        byte[] payload = form.toString().getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(payload.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(payload);
            } finally {
                out.close();
            }

            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                Log.e(LOG_TAG, "POST " + url + " answered " + status);
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                return body.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
